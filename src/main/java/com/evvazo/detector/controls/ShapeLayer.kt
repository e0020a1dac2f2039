/*
 * Overlays detected shapes on a camera preview that is scaled to fit the view. setAspectRatio
 * stores the source frame size and requests layout, and onMeasure then picks the largest size with
 * the source aspect ratio that fits and stores the matching scale. addQuad and addPoints rotate
 * and scale source points into view coordinates when they are added and pass them to addPolygon,
 * which appends a Rectangle to the shared list under a lock; onDraw walks that list under the same
 * lock. Shapes whose progress reaches 1 are filled and stroked in a color chosen by colorIndex,
 * while the others are outlined with a dashed neutral paint. clearShapes empties the list and may
 * hide the view.
 */
package com.evvazo.detector.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import camera.ShapeSink
import callbacks.SourceSizeListener
import res.ShapeLayerStyleable
import app.model.ColorUtils

class ShapeLayer(context: Context, attrs: AttributeSet) :
    View(context, attrs), SourceSizeListener, ShapeSink {

    private lateinit var paint: Paint
    /**
     * Source frame size from setAspectRatio; 0 means unknown, in which case onMeasure keeps the
     * offered size and scale keeps its previous value.
     */
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0
    /**
     * Source-to-view factor, updated only in onMeasure; points are converted with the value
     * current when they are added and are not rescaled later.
     */
    private var scale: Float = 1f

    private val rectangles = mutableListOf<Rectangle>()

    /**
     * Both lists are filled in green, red, blue order, and onDraw indexes them with the same
     * colorIndex modulo the list size.
     */
    private val strokePaints = mutableListOf<Paint>()
    private var fillPaints = mutableListOf<Paint>()
    /**
     * Stays negative until initDashPaint runs, which lets that method do its setup only once.
     */
    private var dashSize = -1f

    private class Rectangle(
        private val points: Array<PointF>, until: Long,
        val progress: Float, filter: Int, val colorIndex: Int, val code: String?
    ) {

        private var cachedPath: Path? = null

        /**
         * Rounds the first point toward zero to a multiple of 60 px, e.g. (130, 75) gives (120,
         * 60), so labels snap to a coarse grid.
         */
        val labelPosition = PointF(
            points[0].x - points[0].x%60f,
            points[0].y - points[0].y%60f
        )

        /**
         * Path is very lazy - instantiating it only on first request.
         * Keep in mind, that all inner points must be immutable.
         */
        val path: Path
            get() {
                cachedPath?.let { return it }

                val result = Path().apply {
                    moveTo(points[0].x, points[0].y)
                    for (i in 1 until points.size) {
                        lineTo(points[i].x, points[i].y)
                    }
                    close()
                }

                cachedPath = result
                return result
            }
    }

    private fun readAttributes(attrs: AttributeSet?) {
        setBackgroundColor(Color.TRANSPARENT)
        var lineColor = Color.LTGRAY
        var shapeColor = Color.LTGRAY
        var textSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18F, resources.displayMetrics)
        // These defaults apply when no attributes are given; debugMode true gives three distinct
        // colors.
        var debugMode = true

        attrs?.let {
            val ar = context.obtainStyledAttributes(
                it,
                ShapeLayerStyleable.shapeLayer,
                0,
                0
            )
            try {
                lineColor = ar.getColor(ShapeLayerStyleable.lineColor, Color.LTGRAY)
                shapeColor = ar.getColor(ShapeLayerStyleable.shapeColor, Color.WHITE)
                textSize = ar.getDimension(ShapeLayerStyleable.textSize, textSize)
                debugMode = ar.getBoolean(ShapeLayerStyleable.debugMode, true)
            } finally {
                // recycle in finally releases the TypedArray even when a lookup throws.
                ar.recycle()
            }
        }

        val transparency = ColorUtils.companion.applyAlpha(25, shapeColor)

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = lineColor
            style = Paint.Style.STROKE
            this.textSize = textSize
        }

        // Outside debug mode all three stroke colors become shapeColor, so colorIndex no longer
        // changes the outline color.
        val greenColor = if (debugMode) Color.GREEN else shapeColor
        val redColor = if (debugMode) Color.RED else shapeColor
        val blueColor = if (debugMode) Color.BLUE else shapeColor

        strokePaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = greenColor
            style = Paint.Style.STROKE
            this.textSize = textSize
        })
        strokePaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = redColor
            style = Paint.Style.STROKE
            this.textSize = textSize
        })
        strokePaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = blueColor
            style = Paint.Style.STROKE
            this.textSize = textSize
        })

        // Fills use ColorUtils.applyAlpha with 45 on the debug colors, or otherwise the shapeColor
        // variant built with 25.
        val lightGreen = if (debugMode) ColorUtils.companion.applyAlpha(45, Color.GREEN) else transparency
        val lightRed = if (debugMode) ColorUtils.companion.applyAlpha(45, Color.RED) else transparency
        val lightBlue = if (debugMode) ColorUtils.companion.applyAlpha(45, Color.BLUE) else transparency

        fillPaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = lightGreen
            style = Paint.Style.FILL
        })
        fillPaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = lightRed
            style = Paint.Style.FILL
        })
        fillPaints.add(Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = lightBlue
            style = Paint.Style.FILL
        })

        // Has to run after the stroke paints are added, because it sets their width.
        initDashPaint()
    }

    private fun initDashPaint() {
        if (dashSize < 0) {
            val metrics = resources.displayMetrics
            dashSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, metrics)

            val strokeWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, metrics)

            paint.apply {
                this.strokeWidth = strokeWidth
                // The dash pattern of 2 px on and 2 px off marks shapes that are still in
                // progress.
                pathEffect = DashPathEffect(floatArrayOf(2F, 2F), 0F)
            }
            for (pn in strokePaints) {
                pn.strokeWidth = strokeWidth
            }

            Log.d("ShapeLayer", "Initialized rectangle with to: ${strokeWidth.toInt()}px")
        }
    }

    private fun hide() {
        visibility = View.INVISIBLE
    }

    /**
     * Maps a source point to view coordinates, applying the source rotation and the current scale.
     *
     * @param rotation Source rotation in degrees.
     * @param point    Point to be converted.
     * @return PointF with coordinates related to current view layout.
     */
    private fun transformPoint(rotation: Int, point: Point): PointF = when (rotation) {
        // Example with a 640x480 source and scale 1: point (100, 50) at 90 degrees maps to (590,
        // 100); any rotation other than 90, 180 or 270 is only scaled.
        90 -> PointF((sourceWidth - point.y) * scale, point.x * scale)
        180 -> PointF(
            (sourceWidth - point.x) * scale,
            (sourceHeight - point.y) * scale
        )
        270 -> PointF(point.y * scale, (sourceHeight - point.x) * scale)
        else -> PointF(point.x * scale, point.y * scale)
    }

    override fun setAspectRatio(width: Int, height: Int) {
        // Zero is accepted and makes onMeasure fall back to the offered size.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        this.sourceWidth = width
        this.sourceHeight = height
        requestLayout()
    }

    override fun addQuad(
        rotation: Int, p1: Point, p2: Point, p3: Point, p4: Point, until: Float, filter: Int,
        colorIndex: Int, code: String?
    ) {
        addPolygon(
            arrayOf(
                transformPoint(rotation, p1),
                transformPoint(rotation, p2),
                transformPoint(rotation, p3),
                transformPoint(rotation, p4)
            ), until, filter, colorIndex, code
        )
    }

    fun addPoints(
        rotation: Int,
        points: Iterable<Point>?,
        until: Float,
        filter: Int,
        colorIndex: Int,
        code: String?
    ) {
        // A null list only logs a warning; nothing is added and visibility stays unchanged.
        if (points == null) {
             Log.w("ShapeLayer", "Adding no points to draw as shape!")
        } else {
            val pointsArray = points.map { transformPoint(rotation, it) }.toTypedArray()
            addPolygon(pointsArray, until, filter, colorIndex, code)
        }
    }

    fun addPolygon(
        points: Array<PointF>,
        until: Float,
        filter: Int,
        colorIndex: Int,
        code: String?
    ) {
        synchronized(rectangles) {
            // until goes into the progress parameter, and onDraw treats values of 1 or more as
            // finished.
            rectangles.add(Rectangle(points, Long.MAX_VALUE, until, filter, colorIndex, code))
        }

        visibility = View.VISIBLE
        invalidate()
    }

    fun clearShapes(keepVisible: Boolean = false) {
        val shouldHide = synchronized(rectangles) {
            // Reports whether anything was removed, so an already empty layer is not hidden again.
            if (rectangles.isNotEmpty()) {
                rectangles.clear()
                true
            } else {
                false
            }
        }
        if (!keepVisible && shouldHide) {
            hide()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Holding the lock keeps addPolygon and clearShapes from changing the list during
        // iteration.
        synchronized(rectangles) {
            for (rectangle in rectangles) {
                val until = rectangle.progress
                val code = rectangle.code

                if (until >= 1.0f && strokePaints.size > 0) {
                    // A colorIndex of 4 with three paints selects index 1, the red pair in debug
                    // mode.
                    val filter = rectangle.colorIndex % strokePaints.size
                    canvas.drawPath(rectangle.path, fillPaints[filter])
                    canvas.drawPath(rectangle.path, strokePaints[filter])
                    if (code?.isNotEmpty() == true)
                        canvas.drawText(
                            code, rectangle.labelPosition.x,
                            rectangle.labelPosition.y, strokePaints[filter]
                        )
                } else {
                    canvas.drawPath(rectangle.path, paint)
                    if (code?.isNotEmpty() == true)
                        canvas.drawText(
                            code, rectangle.labelPosition.x,
                            rectangle.labelPosition.y, paint
                        )
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Let it be empty first
        if (sourceWidth == 0 || sourceHeight == 0) {
            setMeasuredDimension(width, height)
            return
        }

        // Can scale by width or by height?
        if (width < (height * sourceWidth / sourceHeight)) {
            scale = width.toFloat() / sourceWidth
            setMeasuredDimension(
                width,
                width * sourceHeight / sourceWidth
            )
        } else {
            // Here the height limits the size; e.g. 1920x1080 offered for a 640x480 source needs
            // only 1440 px of width, so scale is 2.25 and the measured size is 1440x1080.
            scale = height.toFloat() / sourceHeight
            setMeasuredDimension(
                height * sourceWidth / sourceHeight,
                height
            )
        }
    }

    init {
        readAttributes(attrs)
    }

    companion object ShapeLayerCompanion
}
