/*
 * Shows a popup listing InfoData rows, or only a title message when there are no rows.
 * createContentView inflates the layout and finds the title and list views. With no rows it hides
 * the list and wraps the popup width. Otherwise it sizes the popup to the screen width minus a
 * margin, pins it top-centre and wires the RecyclerView through setupRecyclerView. InfoAdapter
 * binds each row and hides the optional parts that are missing.
 */
package app.tooltip

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvazo.pearl.R

class TooltipFragment(
    private val items: Array<InfoData>,
    private val titleResId: Int = R.string.main_tooltip_missing_entries
): TooltipPopup() {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: RecyclerView.Adapter<InfoAdapter.InfoViewHolder>

    private lateinit var recyclerView: RecyclerView
    private lateinit var titleView: TextView

    /**
     * Must run only after createContentView has assigned recyclerView, since the field is
     * lateinit.
     */
    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        adapter = InfoAdapter(items)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        )
        // Returning true intercepts every gesture on the list, so rows never receive touches
        // themselves; the first finger-down anywhere on the list dismisses the popup.
        recyclerView.addOnItemTouchListener(
            object: RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        dismiss()
                    }
                    return true
                }
            }
        )
    }

    override fun createContentView(inflater: LayoutInflater): View {
        val root = inflater.inflate(R.layout.fragment_content_main_tooltip, null)

        this.titleView = root.findViewById(R.id.title)
        this.recyclerView = root.findViewById(R.id.recyclerList)

        // The title view gets text only here; when there are rows it keeps whatever the layout
        // supplies.
        if (items.isEmpty()) {
            this.titleView.setText(titleResId)
            this.recyclerView.visibility = View.GONE
            setWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        else {
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
                ?.getMetrics(displayMetrics)

            // 32dp is converted to pixels with the display density and truncated; for example, at
            // density 2.0 on a 1080 px wide screen, 32dp is 64 px and the popup is 1016 px wide.
            setWidth(displayMetrics.widthPixels - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                displayMetrics
            ).toInt())
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            setOffsetEnabled(false)

            setupRecyclerView()
        }

        return root
    }

    private class InfoAdapter(
        private val data: Array<InfoData>
    ): RecyclerView.Adapter<InfoAdapter.InfoViewHolder>() {

        override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
            holder.bind(data[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            val root = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.listitem_tooltip_legend, parent, false)
            return InfoViewHolder(root)
        }

        override fun getItemCount(): Int = data.size

        class InfoViewHolder(root: View): RecyclerView.ViewHolder(root) {

            /**
             * Looked up once per holder; bind reuses these views each time the holder shows
             * another row.
             */
            private val iconView = itemView.findViewById<ImageView>(R.id.icon)
            private val titleView = itemView.findViewById<TextView>(R.id.titleView)
            private val detailsView = itemView.findViewById<TextView>(R.id.detailsView)
            private val descriptionView = itemView.findViewById<TextView>(R.id.descriptionView)

            fun bind(data: InfoData) {
                // A missing icon uses INVISIBLE rather than GONE, so the icon still takes up its
                // space in the row.
                if (data.icon != null) {
                    iconView.setImageDrawable(data.icon)
                    iconView.visibility = View.VISIBLE
                }
                else {
                    iconView.visibility = View.INVISIBLE
                }
                titleView.text = data.title
                // Null, empty or whitespace-only details hide the view. The text is reset along
                // with the visibility because the holder may be reused for another row.
                if (data.details != null && !data.details.isBlank()) {
                    detailsView.text = data.details
                    detailsView.visibility = View.VISIBLE
                }
                else {
                    detailsView.text = ""
                    detailsView.visibility = View.GONE
                }
                // Same rule as details: the description shows only when it has non-blank text.
                if (data.description != null && !data.description.isBlank()) {
                    descriptionView.text = data.description
                    descriptionView.visibility = View.VISIBLE
                }
                else {
                    descriptionView.text = ""
                    descriptionView.visibility = View.GONE
                }
            }

        }

    }

    /**
     * One row of the tooltip. Only the title is required; details and description default to null
     * and are hidden when null or blank.
     */
    data class InfoData(
        val icon: Drawable?,
        val title: String,
        val details: String? = null,
        val description: String? = null
    )

}
