package app.chart.marker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import app.marker.ShapeRenderer
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws a drawable as the scatter shape, centred on the point: [scale] times the set's shape size
 * across, keeping the drawable's aspect ratio. With [tinted] it takes the point's colour.
 */
class DrawableMarker(
    private val drawable: Drawable,
    private val scale: Float = 1f,
    private val tinted: Boolean = false,
) : ShapeRenderer {

    override fun draw(c: Canvas, display: IScatterDataSet, toolbox: ViewPortHandler, cx: Float, cy: Float, paint: Paint) {
        val height = display.scatterShapeSize * scale
        val ratio = if (drawable.intrinsicHeight > 0 && drawable.intrinsicWidth > 0)
            drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight else 1f
        val width = height * ratio
        val marker = if (tinted) drawable.mutate().also { it.setTint(paint.color) } else drawable
        marker.setBounds((cx - width / 2).toInt(), (cy - height / 2).toInt(), (cx + width / 2).toInt(), (cy + height / 2).toInt())
        marker.draw(c)
    }
}
