/*
 * Shows one auto-detected strip as a colored swatch beside a multi-line text summary, and hides
 * itself when there is nothing to show. The layout is inflated once in the constructor, and its
 * first two children are kept for bindDetection to update.
 */
package com.evvazo.pearl.ui.controls

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.evrilix.AutoDetectedStrip
import app.model.NumberFormatKt
import com.evvazo.pearl.R

class DetectionDetailsView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs)
{
    //region Construction and initialization

    init
    {
        setupViews(attrs)
    }

    private fun setupViews(attrs: AttributeSet?)
    {
        with(context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        {
            // The two getChildAt lookups below rely on the inflated layout putting the swatch at
            // child 0 and a TextView at child 1; the cast fails otherwise.
            this.inflate(R.layout.detection_details_view, this@DetectionDetailsView, true)

            this@DetectionDetailsView.orientation = HORIZONTAL
            this@DetectionDetailsView.setBackgroundColor(Color.WHITE)

            this@DetectionDetailsView.image = this@DetectionDetailsView.getChildAt(0)
            this@DetectionDetailsView.infoText = this@DetectionDetailsView.getChildAt(1) as TextView
        }
    }

    //endregion

    //region Fields

    private lateinit var image: View
    private lateinit var infoText: TextView

    //endregion

    //region Binding

    fun bindDetection(detection: AutoDetectedStrip?)
    {
        if (detection == null)
        {
            // INVISIBLE rather than GONE keeps the view's space in the layout while nothing is
            // shown.
            visibility = View.INVISIBLE
            return
        }

        visibility = View.VISIBLE
        image.setBackgroundColor(detection.handleColor.toArgb())
        // Four lines: the activity label, the reliability formatted with argument 2, the real
        // width x height, and a verdict from isTooSmall; e.g. width 40 and height 12 shows as
        // size: 40x12.
        infoText.text =
            "${detection.activityType.label}\n" +
                    "reliability: ${NumberFormatKt.formatFloat(detection.reliability, 2)}\n" +
                    "size: ${detection.realWidth}x${detection.realHeight}\n" +
                    if (detection.isTooSmall) "too small!" else "size OK"
    }

    //endregion
}
