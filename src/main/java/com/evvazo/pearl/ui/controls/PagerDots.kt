/*
 * Shows one dot per page in a horizontal row and marks the current page with its own drawable and
 * no padding, while every other dot gets 3 dp of padding around the non-selected drawable. Both
 * drawables come from attributes, with built-in defaults, and are loaded once at construction.
 * setPageCount rebuilds the row and has to run before highlightPage, which indexes into the dots
 * it created. As a ViewPager.OnPageChangeListener, the view calls highlightPage on each page
 * selection and ignores the scroll callbacks.
 */
package com.evvazo.pearl.ui.controls

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.evvazo.pearl.R

class PagerDots(
    context: Context,
    attrs: AttributeSet,
) : LinearLayout(context, attrs),
    ViewPager.OnPageChangeListener {
    //region Construction and initialization

    init {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Inflating with this view as root attaches the layout's views to it.
        LayoutInflater.from(context).inflate(R.layout.pagerdots_master, this)

        var nonSelectedResId = R.drawable.pagerdots_nonselected
        var selectedResId = R.drawable.pagerdots_selected

        // When an attribute is missing, getResourceId returns the built-in drawable, so both ids
        // always have a value.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerDots, 0, 0)

            try {
                selectedResId =
                    typedArray.getResourceId(
                        R.styleable.PagerDots_selectedSrc,
                        R.drawable.pagerdots_selected,
                    )
                nonSelectedResId =
                    typedArray.getResourceId(
                        R.styleable.PagerDots_nonSelectedSrc,
                        R.drawable.pagerdots_nonselected,
                    )
            } finally {
                typedArray.recycle()
            }
        }

        // The !! turns a null drawable into an exception during construction, not later at draw
        // time.
        selectedDrawable = ContextCompat.getDrawable(context, selectedResId)!!
        nonSelectedDrawable = ContextCompat.getDrawable(context, nonSelectedResId)!!
    }

    //endregion

    private lateinit var selectedDrawable: Drawable
    private lateinit var nonSelectedDrawable: Drawable

    private var dots: Array<ImageView> = arrayOf()

    /**
     * index has to fall within the dots from the last setPageCount, or the array access throws;
     * with zero pages, every call throws.
     */
    fun highlightPage(index: Int) {
        val displayMetrics = resources.displayMetrics
        val unselectedPadding = computePadding(false, displayMetrics)
        val selectedPadding = computePadding(true, displayMetrics)

        for (i in dots.indices) {
            // Skipping the selected index here means it is styled only once, after the loop.
            if (i == index) {
                continue
            }

            this.dots[i].setImageDrawable(nonSelectedDrawable)
            this.dots[i].setPadding(
                unselectedPadding,
                unselectedPadding,
                unselectedPadding,
                unselectedPadding,
            )
        }

        this.dots[index].setImageDrawable(selectedDrawable)
        // Zero padding lets the selected drawable fill the whole dot, while the others shrink
        // inside their 3 dp padding.
        this.dots[index].setPadding(
            selectedPadding,
            selectedPadding,
            selectedPadding,
            selectedPadding,
        )
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Nothing
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
        // Nothing
    }

    /**
     * Runs only when this view is registered as the pager's listener; the new position is passed
     * on to highlightPage.
     */
    override fun onPageSelected(position: Int) {
        highlightPage(position)
    }

    fun setPageCount(count: Int) {
        // Also removes anything the layout inflated in readAttributes, leaving only the dots.
        removeAllViews()

        val dots = mutableListOf<ImageView>()

        val displayMetrics = resources.displayMetrics

        for (i in 0 until count) {
            val dot = ImageView(context)
            // Page 0 starts selected, matching a pager that opens on its first page.
            dot.setImageDrawable(if (i == 0) selectedDrawable else nonSelectedDrawable)

            val padding = computePadding(i == 0, displayMetrics)

            // 4 dp on each side, so neighboring dots sit 8 dp apart.
            val horizontalMargin =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        displayMetrics,
                    ).toInt()

            val layoutParams =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
                    setMargins(
                        horizontalMargin,
                        0,
                        horizontalMargin,
                        0,
                    )
                }

            dot.setPadding(padding, padding, padding, padding)

            dots.add(dot)
            this.addView(dot, layoutParams)
        }

        // Replaces the array, so highlightPage sees only the dots from this call.
        this.dots = dots.toTypedArray()
    }

    companion object {
        /**
         * The dp value is truncated to whole pixels; e.g. at density 1.5, 3 dp gives 4.5 and
         * becomes 4 px.
         */
        private fun computePadding(
            selected: Boolean,
            displayMetrics: DisplayMetrics,
        ): Int =
            if (selected) {
                0
            } else {
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        displayMetrics,
                    ).toInt()
            }
    }
}
