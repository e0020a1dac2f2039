/*
 * Draws an animated focus marker and a zoom circle with arrows over a camera preview, driven by
 * the CameraPresenter.FocusListener callbacks. startFocus places the marker and pulses its four
 * corner brackets for one second in the neutral color, and showResult recolors the marker for
 * success or failure and pulses again from the current fraction. Each animator update turns
 * animatedFraction into a radius, rebuilds focusPath and invalidates the view, and onDraw strokes
 * that path. Delayed callbacks run checkTimeout, which resets the marker 7 s after a start that
 * got no result, or 1 s after a result. Visibility is turned off only when neither the focus
 * animator nor the zoom animator is active.
 */
package com.evvazo.detector.controls

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import camera.CameraPresenter
import res.ColorRes
import res.DrawableRes

class FocusView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet), CameraPresenter.FocusListener {

    // Paints
    private lateinit var focusPaint: Paint
    private lateinit var zoomPaint: Paint

    // Drawables
    private lateinit var zoomArrow: Drawable

    /**
     * Marker half-sizes in pixels, set once from 40 dp and 45 dp in initDimensions;
     * radiusForFraction moves from maxRadius to minRadius and back again.
     */
    private var maxRadius: Float = 0F
    private var minRadius: Float = 0F
    /**
     * Width and height of the zoom arrow drawable in pixels, taken from 6 dp.
     */
    private var arrowHeight: Int = 0

    private var zoomAnimator: ValueAnimator? = null
    private var focusAnimator: ValueAnimator? = null

    // States
    private var focusPath: Path? = null
    /**
     * Smallest zoomRadius at which onDraw shows the zoom circle, 3 mm in pixels; the -1 sentinel
     * held in zoomRadius always stays below it.
     */
    private var arrowThreshold: Float = 0F
    @FloatRange(from = 0.0, to = 1.0)
    private var animatedFraction = 0F
    /**
     * Millisecond timestamps of the last startFocus and showResult; -1 means unset, which lets
     * checkTimeout tell a pending focus from a finished one.
     */
    private var startTime = -1L
    private var endTime = -1L
    private var focusCenter: Point = Point()
    private var zoomCenter: Point = Point()
    private var zoomRadius: Float = -1F

    override fun startFocus(at: Point) {
        focusCenter = at
        animatedFraction = 0F
        startTime = System.currentTimeMillis()
        endTime = -1L
        updateFocusPath()
        visibility = VISIBLE

        // Cancelling the running pulse before replacing it keeps two animators from writing
        // animatedFraction at the same time.
        focusAnimator?.cancel()
        focusPaint.color = resolveColor(context, null)

        // Pulses from fraction 0 to 1 over one second, so the marker grows from maxRadius to
        // minRadius and shrinks back.
        focusAnimator = ValueAnimator.ofFloat(animatedFraction, 1F).apply {
            duration = 1000
            addUpdateListener { onFocusUpdate(it) }
            start()
        }
        // Delayed checks from earlier calls are not removed, but checkTimeout compares against the
        // current startTime, so a stale check does not reset a newer focus; 7100 ms lies just past
        // the 7000 ms limit it tests.
        postDelayed({ onFocusDelay() }, 7100)
    }

    override fun showResult(success: Boolean) {
        endTime = System.currentTimeMillis()

        focusAnimator?.cancel()
        focusPaint.color = resolveColor(context, success)

        // Starting from the current animatedFraction lets a result that arrives mid-pulse finish
        // that pulse in the result color instead of jumping back to the start size.
        focusAnimator = ValueAnimator.ofFloat(animatedFraction, 1F).apply {
            duration = 1000
            addUpdateListener { onResultUpdate(it) }
            start()
        }

        // 1100 ms lies just past the 1000 ms result hold that checkTimeout tests.
        postDelayed({ onResultDelay() }, 1100)
    }

    override fun onDraw(canvas: Canvas) {
        focusPath?.let { canvas.drawPath(it, focusPaint) }
        // zoomRadius is -1 while no zoom is shown, so the circle and arrows are skipped until the
        // radius reaches arrowThreshold.
        if (zoomRadius >= arrowThreshold) {
            canvas.drawCircle(zoomCenter.x.toFloat(), zoomCenter.y.toFloat(), zoomRadius, zoomPaint)
            canvas.save()
            // Together with the 60 degree step inside the loop, this places the six arrows at 90,
            // 150, ..., 390 degrees from their unrotated spot straight below the center.
            canvas.rotate(30F, zoomCenter.x.toFloat(), zoomCenter.y.toFloat())
            val arrowHalfHeight = arrowHeight / 2
            // Six arrows around the circle, 60 degrees apart
            for (i in 0..5) {
                canvas.rotate(60F, zoomCenter.x.toFloat(), zoomCenter.y.toFloat())
                // The bounds put the arrow just outside the circle, half an arrow height beyond
                // zoomRadius below the center; the canvas rotation carries it around the circle.
                zoomArrow.setBounds(
                    zoomCenter.x - arrowHalfHeight, (zoomCenter.y + zoomRadius + arrowHalfHeight).toInt(), zoomCenter.x + arrowHalfHeight,
                    (zoomCenter.y + zoomRadius + arrowHalfHeight).toInt() + arrowHeight
                )
                zoomArrow.draw(canvas)
            }
            // Drops the accumulated rotation of 390 degrees so it does not affect later drawing.
            canvas.restore()
        }
    }

    private fun onFocusUpdate(animation: ValueAnimator) {
        animatedFraction = animation.animatedValue as Float
        updateFocusPath()
        invalidate()
    }

    private fun onFocusDelay() {
        checkTimeout()
    }

    private fun onResultUpdate(animation: ValueAnimator) {
        animatedFraction = animation.animatedValue as Float
        updateFocusPath()
        invalidate()
    }

    private fun onResultDelay() {
        checkTimeout()
    }

    private fun reset() {
        focusAnimator?.cancel()
        focusAnimator = null

        startTime = -1L
        endTime = -1L

        // Keeps the view visible while a zoom animation still needs it.
        if (zoomAnimator == null) {
            visibility = INVISIBLE
        }

        focusCenter = Point() // Empty point
        // A border length of 0 makes buildCorners return null, so onDraw draws no focus marker.
        focusPath = buildCorners(focusCenter, 0)
    }

    private fun initPaints(attr: AttributeSet?) {
        setBackgroundColor(Color.TRANSPARENT)

        focusPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
        }

        zoomPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
        }

        initDimensions()
    }

    private fun initDimensions() {
        val metrics = resources.displayMetrics

        maxRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40F,
            metrics
        )

        minRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            45F,
            metrics
        )

        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, metrics)
        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, metrics)

        focusPaint.apply {
            setStrokeWidth(strokeWidth)
            // CornerPathEffect rounds the corner of each bracket with a 12 dp radius.
            pathEffect = CornerPathEffect(cornerRadius)
        }

        // Below this threshold the circle with arrows looks ugly (when circle is drawn but arrows are not)
        arrowThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3F, metrics)

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 8F, metrics)

        arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, metrics).toInt()

        zoomArrow = resources.getDrawable(DrawableRes.zoomArrow, null)
        zoomArrow.setTint(Color.WHITE)
    }

    private fun onZoomFinished() {
        Log.d("FocusView", "Zooming finished")

        zoomCenter = Point() // Empty point
        zoomRadius = -1F

        zoomAnimator?.removeAllListeners()
        zoomAnimator?.removeAllUpdateListeners()
        zoomAnimator = null

        // Mirrors reset: the view stays visible while a focus animation is still active.
        if (focusAnimator == null) {
            visibility = INVISIBLE
        }
    }

    private fun checkTimeout() {
        val now = System.currentTimeMillis()

        // Checks first 7 seconds to focus by user
        if (startTime > 0 && endTime == -1L && (now - startTime) >= 7000L) {
            reset()
            return
        }

        // If it simply succeeded (or failed) then reset it after some time
        if (endTime > 0 && (now - endTime) >= 1000L) {
            reset()
            return
        }
    }
    /**
     * Resolves resource Color.
     *
     * @param context App context.
     * @param success Focus result, or null while focusing.
     * @return Resolved color.
     */
    private fun resolveColor(context: Context, success: Boolean?): Int {
        return ContextCompat.getColor(
            context,
            when (success) {
                null -> ColorRes.neutral
                true -> ColorRes.success
                else -> ColorRes.failure
            }
        )
    }

    private fun radiusForFraction(@FloatRange(from = 0.0, to = 1.0) fraction: Float): Int {
        // Clamps the fraction to 0..1. Example with maxRadius 80 px and minRadius 90 px (density
        // 2): fraction 0.25 gives scale 0.5 and radius 85, 0.5 gives 90, and 1 gives 80 again.
        val fraction = if (fraction > 1.0f) 1.0f else if (fraction < 0.0f) 0.0f else fraction
        return if (fraction < 0.5f) {
            val scale = (fraction * 2.0f)
            (maxRadius * (1.0f - scale) + minRadius * scale).toInt()
        } else {
            val scale = (fraction - 0.5f) * 2.0f
            (minRadius * (1.0f - scale) + maxRadius * scale).toInt()
        }
    }

    private fun updateFocusPath() {
        val radius = radiusForFraction(animatedFraction)
        focusPath = buildCorners(focusCenter, radius)
    }

    /**
     * Stops the zoom animation where it stands and clears the zoom state through onZoomFinished;
     * when there is no zoom animator, only a redraw happens.
     */
    fun cancelZoom() {
        Log.d("FocusView", "Zooming cancelled")
        zoomAnimator?.apply {
            // Will leave it in the state where it was cancelled
            cancel()
            onZoomFinished()
        }
        invalidate()
    }

    init {
        initPaints(attributeSet)
    }

    /**
     * Focus path factory - path depends on current size and is relatively expensive to calculate.
     * It shall be referenced by client object until it will be invalidated.
     */
    companion object FocusPathFactory {

        private fun buildCorners(center: Point, borderLength: Int): Path? {
            if (borderLength == 0) {
                return null
            }
            // Each bracket arm is 30% of the half side; with a borderLength of 80, the square
            // spans 160 px and each arm is 24 px long.
            val dirtyOffset = borderLength * 0.3f

            val left: Float = (center.x - borderLength).toFloat()
            val right: Float = (center.x + borderLength).toFloat()
            val top: Float = (center.y - borderLength).toFloat()
            val bottom: Float = (center.y + borderLength).toFloat()

            // Each moveTo starts a separate sub-path, giving one L-shaped bracket per corner, so
            // the sides of the square stay open between them.
            return Path().apply {
                moveTo(left, top + dirtyOffset) // left top |
                lineTo(left, top)               // corner
                lineTo(left + dirtyOffset, top) // _
                moveTo(right - dirtyOffset, top) // right top _
                lineTo(right, top)
                lineTo(right, top + dirtyOffset) // corner
                // |
                moveTo(right, bottom - dirtyOffset) // right bottom |
                lineTo(right, bottom)               // corner
                lineTo(right - dirtyOffset, bottom) // _
                moveTo(left + dirtyOffset, bottom) // left bottom _
                lineTo(left, bottom)
                lineTo(left, bottom - dirtyOffset) // corner
                // |
            }
        }
    }
}
