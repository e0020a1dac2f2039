/*
 * Draws five copies of one leaf bitmap fanned around a shared anchor, opening wider as the bloom
 * value rises, and tints them with a color that can animate and is reported to a listener.
 * onSizeChanged builds the leaves and the black leaf bitmap from the view size. setBloom and the
 * touch handler move a target bloom that a ValueAnimator, or an immediate update, feeds into each
 * leaf's matrix. setTint and setBlendFraction move a target tint that reaches the leaves through
 * an SRC_IN color filter. onDraw turns the canvas 180 degrees and draws every leaf with that
 * paint, and the target bloom, target tint and source color survive instance-state saves in a
 * Bundle.
 */
package com.evvazo.pearl.ui.controls

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.model.ColorUtils
import com.evvazo.pearl.R
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class LotusView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs) {
    //region Inner types

    private enum class Position(
        private val factor: Float,
    ) {
        /**
         * The factor's sign picks the side and its size the spread; Middle's 0 leaves its leaf
         * unrotated and not shifted sideways.
         */
        LeftLeft(-2f),
        Left(-1f),
        Middle(0f),
        Right(1f),
        RightRight(2f)
        ;

        fun getFactor(): Float = factor
    }

    /**
     * Holds one leaf's placement: the bitmap size, the point the leaf is centered on, and a matrix
     * that updateMatrix rebuilds for each bloom value and onDraw reads.
     */
    private class Leaf(
        private val position: Position,
        private val size: SizeF,
        private val anchor: PointF,
    ) {
        private val matrix: Matrix = Matrix()

        fun getMatrix(): Matrix = matrix

        /**
         * Angle in radians, scaled by the factor; e.g. Right at bloom 0 turns 0.1454 / 2 = 0.0727,
         * RightRight twice that, and the left positions turn the same amounts the other way.
         */
        private fun rotationAngle(f: Float): Float =
            (0.1454f + 0.9716f * f) * position.getFactor() / 2

        /**
         * The sideways shift grows with bloom and flips the factor's sign: a negative factor gives
         * a positive x, which the 180-degree canvas turn in onDraw brings back to the left.
         */
        private fun offsetX(f: Float): Float =
            (0.1357f + 0.2785f * f) * size.height * position.getFactor() / -2

        /**
         * Starts every leaf half its height below the anchor, then lifts the outer leaves by an
         * amount that grows with bloom and with the factor's magnitude; Middle stays at height /
         * 2.
         */
        private fun offsetY(f: Float): Float =
            size.height / 2 -
                    (0.1714f + 0.1857f * f) * size.height * abs(position.getFactor()) / 2

        /**
         * Rotation is pre-applied about the bitmap's own center and the translation post-applied,
         * so the leaf turns in place before it moves and the offsets stay in view coordinates
         * instead of being rotated too.
         */
        fun updateMatrix(f: Float) {
            matrix.reset()
            matrix.preRotate(
                LotusView.toDegrees(
                    rotationAngle(
                        f,
                    ),
                ),
                size.width / 2,
                size.height / 2,
            )
            // Subtracting half the width centers the bitmap on the anchor's x before the sideways
            // offset is added.
            val dx = offsetX(
                f,
            ) + anchor.x - size.width / 2
            val dy = offsetY(
                f,
            ) + anchor.y
            matrix.postTranslate(dx, dy)
        }
    }

    /**
     * Receives the tint shown now and the source color it came from; called when a listener is
     * set, on each tint animation frame, after an immediate tint change and after a state restore.
     */
    interface TintListener {
        fun onTintChanged(
            tint: Int,
            sourceColor: Int,
        )
    }

    //endregion

    //region Fields

    private var leaves: Array<Leaf> = arrayOf()
    private lateinit var leafPaint: Paint
    /**
     * Zero-sized until onSizeChanged; drawn only while the view has focus.
     */
    private var focusRect: RectF = RectF(0f, 0f, 0f, 0f)
    private lateinit var focusPaint: Paint
    /**
     * Leaves stay empty until onSizeChanged, which creates this bitmap in the same call, so
     * onDraw's loop never reads the bitmap before it exists.
     */
    private lateinit var leafBitmap: Bitmap

    /**
     * The color the current tint was blended from; it is sent with every tint notification and
     * saved with the state.
     */
    private var sourceColor = DEFAULT_SOURCE_COLOR

    // Target tint; read through [tint], changed through [setTint]
    private var targetTint = DEFAULT_SOURCE_COLOR
    val tint: Int
        get() = targetTint

    /**
     * The tint shown now, stepping toward targetTint during an animation; applyLeafTint keeps
     * leafPaint's filter matching it.
     */
    private var animatedTint = DEFAULT_SOURCE_COLOR

    // Target bloom; read through [bloom], changed through [setBloom]
    private var targetBloom = 0f
    val bloom: Float
        get() = targetBloom

    /**
     * The bloom shown now; the leaf matrices are built from it, and new bloom animations start
     * from it.
     */
    private var animatedBloom = 0f

    /**
     * When false, setBloom and setTint take effect immediately instead of animating.
     */
    var animate = true
    var tintListener: LotusView.TintListener? = null
        set(listener) {
            // Assigning a different listener reports the shown tint to it at once; reassigning the
            // same listener, or null, reports nothing.
            if (listener != field) {
                field = listener
                listener?.onTintChanged(
                    tint = animatedTint,
                    sourceColor = sourceColor,
                )
            }
        }

    /**
     * Kept so that a new request cancels the running animation before it starts the next one.
     */
    private var bloomAnimator: ValueAnimator? = null
    private var tintAnimator: ValueAnimator? = null

    //endregion

    //region Initialization

    init {
        this.readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // A transparent background, so only the leaves and the focus rectangle show.
        setBackgroundColor(0)

        var focusColor = LINE_COLOR

        // Without attributes, bloom and tint keep their defaults; with them, the shown and target
        // values start equal so nothing animates on first draw.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LotusView, 0, 0)

            try {
                targetBloom = typedArray.getFloat(R.styleable.LotusView_bloom, 0f)
                animatedBloom = targetBloom

                targetTint = typedArray.getColor(R.styleable.LotusView_tint, DEFAULT_SOURCE_COLOR)
                animatedTint = targetTint
                // The tint from the attributes also counts as its own source color.
                sourceColor = targetTint

                focusColor = typedArray.getColor(R.styleable.LotusView_focusColor, focusColor)
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                typedArray.recycle()
            }
        }

        run {
            leafPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // SRC_IN gives every drawn pixel the tint's color, with its alpha scaled by the
            // pixel's alpha, so the black leaf shows in the tint and the bitmap's transparent
            // corners stay clear.
            leafPaint.colorFilter = LotusView.porterDuffFilter(tint)
            leafPaint.style = Paint.Style.FILL
        }

        run {
            // 2 dp converted to pixels; e.g. at density 3 this is 6 px, used for the stroke width
            // and for each dash and gap.
            val strokeWidth: Float =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    resources.displayMetrics,
                )

            focusPaint =
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = focusColor
                    style = Paint.Style.STROKE
                    this.strokeWidth = strokeWidth
                    this.pathEffect = DashPathEffect(floatArrayOf(strokeWidth, strokeWidth), 0f)
                }
        }
    }

    //endregion

    //region Operations

    private fun blendTint(
        f: Float,
        start: Int?,
        end: Int?,
    ) {
        // Missing ends fall back to the two built-in tints; the start also becomes the source
        // color reported to listeners.
        val withDefaults1 = start ?: DEFAULT_TINT
        val withDefaults2 = end ?: SECONDARY_TINT
        sourceColor = withDefaults1
        // Passes weight 1 - f for the start and f for the end; e.g. f = 0.25 passes 0.75 and 0.25.
        // The result goes through setTint, so it animates like any other tint.
        setTint(
            ColorUtils.companion.blendColors(
                withDefaults1,
                1f - f,
                withDefaults2,
                f,
            ),
        )
    }

    private fun updateLeaves(f: Float) {
        for (leaf: LotusView.Leaf in leaves) {
            leaf.updateMatrix(f)
        }
    }

    /**
     * Sets the shown tint and the paint filter together, so the two stay in step.
     */
    private fun applyLeafTint(color: Int) {
        animatedTint = color
        leafPaint.colorFilter = porterDuffFilter(color)
    }

    /**
     * Returns false when animation is off so that setBloom applies the value itself; any running
     * bloom animation is cancelled first in both cases.
     */
    private fun startBloomAnimation(): Boolean {
        bloomAnimator?.cancel()
        bloomAnimator = null

        if (!animate) {
            return false
        }

        // Starts from the shown bloom rather than the old target, so an interrupted animation
        // carries on from where the leaves are; each frame rebuilds the matrices and redraws.
        bloomAnimator =
            ValueAnimator
                .ofFloat(
                    animatedBloom,
                    bloom,
                ).apply {
                    duration = 300
                    addUpdateListener { animation: ValueAnimator ->
                        animatedBloom = animation.animatedValue as Float
                        updateLeaves(animatedBloom)
                        invalidate()
                    }
                }
        bloomAnimator!!.start()

        return true
    }

    /**
     * Cancels any running tint animation; when animation is off, the target is applied and
     * reported at once.
     */
    private fun startTintAnimation() {
        tintAnimator?.cancel()
        tintAnimator = null

        if (!animate) {
            applyLeafTint(tint)
            tintListener?.onTintChanged(
                tint = animatedTint,
                sourceColor = sourceColor,
            )
            return
        }

        // ofArgb interpolates each channel, alpha included, from the shown tint to the target over
        // 500 ms and notifies the listener on every frame.
        tintAnimator =
            ValueAnimator
                .ofArgb(
                    animatedTint,
                    tint,
                ).apply {
                    duration = 500
                    addUpdateListener { animation: ValueAnimator ->
                        applyLeafTint(animation.animatedValue as Int)
                        tintListener?.onTintChanged(
                            tint = animatedTint,
                            sourceColor = sourceColor,
                        )
                        invalidate()
                    }
                }
        tintAnimator!!.start()
    }

    fun reset() {
        // Bloom returns to MIN_ANGLE, not 0, because setBloomByAngle maps 0 to the start of its
        // range.
        setBloomByAngle(0f)
        setTint(DEFAULT_TINT)
    }

    fun setBlendFraction(
        d: Double,
        from: Int?,
        to: Int?,
    ) {
        // d is clamped to [0, 1] first; e.g. 1.7 becomes 1 and -0.2 becomes 0.
        blendTint(
            max(0.0, min(1.0, d)).toFloat(),
            from,
            to,
        )
    }

    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height

        // Turning the canvas 180 degrees about the center flips the leaves, whose anchor sits on
        // the top edge and which hang downward, so they fan upward from the bottom; the focus
        // rectangle is flipped with them.
        canvas.rotate(180f, w / 2f, h / 2f)

        for (leaf: Leaf in leaves) {
            canvas.drawBitmap(leafBitmap, leaf.getMatrix(), leafPaint)
        }

        if (hasFocus()) {
            canvas.drawRect(focusRect, focusPaint)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A restored Bundle is applied without animation and reported to the listener; any other
        // state goes straight to the superclass.
        val bundle = state as? Bundle
        if (bundle != null) {
            // The shown and target values are set equal so that no animation runs from the old
            // state.
            targetBloom = bundle.getFloat(KEY_BLOOM, 0f)
            animatedBloom = targetBloom

            targetTint = bundle.getInt(KEY_TINT, DEFAULT_SOURCE_COLOR)
            sourceColor = bundle.getInt(KEY_SOURCE_COLOR, DEFAULT_SOURCE_COLOR)
            applyLeafTint(tint)

            tintListener?.onTintChanged(
                tint = tint,
                sourceColor = sourceColor,
            )

            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // Saves the targets rather than the shown values, so a save during an animation restores
        // the end state.
        val parcelable = super.onSaveInstanceState()
        return Bundle().apply {
            putParcelable(KEY_SUPER, parcelable)
            putFloat(KEY_BLOOM, bloom)
            putInt(KEY_TINT, tint)
            putInt(KEY_SOURCE_COLOR, sourceColor)
        }
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        val innerWidth: Int = width - paddingStart - paddingEnd
        val innerHeight: Int = height - paddingTop - paddingBottom
        // Worked size: an inner area of 360 x 270 px gives size 270 / 1.8 = 150, a leaf of 63.75 x
        // 150, and a bitmap of 63 x 150 after truncation.
        val size: Float = min(innerWidth, innerHeight) / 1.8f

        val leafSize = SizeF(size * 0.425f, size)
        // The anchor sits at the top center of the full width; padding does not move it.
        val anchor = PointF(width / 2f, 0f)

        leaves =
            arrayOf(
                Leaf(Position.LeftLeft, leafSize, anchor),
                Leaf(Position.Left, leafSize, anchor),
                Leaf(Position.Middle, leafSize, anchor),
                Leaf(Position.Right, leafSize, anchor),
                Leaf(Position.RightRight, leafSize, anchor),
            )

        // The matrices use the target bloom, not the shown one.
        updateLeaves(bloom)

        // createBitmap rejects a zero dimension after truncation, so renderLeaf keeps each
        // dimension at least 1 px.
        leafBitmap = renderLeaf(leafSize, LINE_COLOR)

        // For the 63.75 x 150 leaf, hw = 111.56 and h2 = 225, so focusRect is about 223 px wide
        // and runs from y = 37.5 to y = 225 below the anchor, before the canvas turn.
        val hw = leafSize.width * 7 / 4
        val h2 = leafSize.height * 6 / 4

        focusRect =
            RectF(
                anchor.x - hw,
                anchor.y + leafSize.height / 4,
                anchor.x + hw,
                anchor.y + h2,
            )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // Pressing raises the target bloom by 0.1, and releasing or cancelling lowers it by
            // 0.1; setBloom clamps both to [0, BLOOM_MAX].
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setBloom(bloom + 0.1f)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    setBloom(bloom - 0.1f)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    fun setBloom(f: Float) {
        // Compares with the target, not the shown value, then clamps; e.g. 1.5 becomes 1.2 and
        // -0.3 becomes 0. Without an animation, the shown bloom and the matrices jump straight to
        // the target.
        if (f != bloom) {
            targetBloom =
                when {
                    f < 0f -> 0f
                    f > BLOOM_MAX -> BLOOM_MAX
                    else -> f
                }

            if (!startBloomAnimation()) {
                animatedBloom = targetBloom
                updateLeaves(animatedBloom)
            }

            invalidate()
        }
    }

    fun setBloomByAngle(f: Float) {
        // f is clamped to [0, 1] and mapped linearly onto MIN_ANGLE to MIN_ANGLE + ANGLE_RANGE,
        // about 0.105 to 1.047; e.g. 0.5 gives about 0.576.
        setBloom(MIN_ANGLE + ANGLE_RANGE * min(1f, max(0f, f)))
    }

    fun setTint(color: Int) {
        // Does nothing when the color equals the target tint, even while an animation toward it is
        // still running.
        if (color != tint) {
            targetTint = color
            // Without animation, startTintAnimation applies the tint at once.
            startTintAnimation()

            invalidate()
        }
    }

    //endregion

    companion object {
        /**
         * Both built-in tints are half transparent, with alpha 128.
         */
        private val DEFAULT_TINT = Color.argb(128, 0xfc, 0xd0, 0xc9)

        private val SECONDARY_TINT = Color.argb(128, 0xa7, 0x96, 0xba)

        private const val LINE_COLOR = Color.BLACK
        private val DEFAULT_SOURCE_COLOR = DEFAULT_TINT

        /**
         * Upper limit for bloom; setBloomByAngle stays below it, but setBloom and touches can
         * reach it.
         */
        private const val BLOOM_MAX = 1.2f

        // Bloom range covered by setBloomByAngle
        private const val MIN_ANGLE = 0.10471976f
        private const val ANGLE_RANGE = 0.94247776f

        private const val KEY_SUPER = "state.super"
        private const val KEY_BLOOM = "state.bloom"
        private const val KEY_TINT = "state.tint"
        private const val KEY_SOURCE_COLOR = "state.source_color"

        private fun porterDuffFilter(color: Int): ColorFilter =
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN,
            )

        /**
         * Bitmap dimensions are truncated to whole pixels; the leaf is filled opaque in the given
         * color so that the SRC_IN filter can recolor it.
         */
        private fun renderLeaf(
            size: SizeF,
            color: Int,
        ): Bitmap {
            val bmp =
                Bitmap.createBitmap(
                    max(1, size.width.toInt()),
                    max(1, size.height.toInt()),
                    Bitmap.Config.ARGB_8888,
                )

            val canvas = Canvas(bmp)

            val paint =
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = color
                    this.style = Paint.Style.FILL
                }

            canvas.drawPath(leafPath(size), paint)

            return bmp
        }

        /**
         * Starts at the left middle and joins six quadratic curves through the leftRightX points,
         * each bent toward the matching leftRightY point, over the top, the right side, the bottom
         * and back to the start. For a 64 x 150 size, hq = 18.75 and the side control points sit
         * at y = 37.5 and y = 112.5.
         */
        private fun leafPath(size: SizeF): Path {
            val w = size.width
            val hw = size.width / 2
            val h = size.height
            val hh = size.height / 2
            val wq = size.width / 4
            val hq = size.height / 8

            val leftRightX =
                arrayOf(
                    PointF(0f, hh),
                    PointF(wq, hq),
                    PointF(w - wq, hq),
                    PointF(w.toFloat(), hh),
                    PointF(w - wq, h - hq),
                    PointF(wq, h - hq),
                    PointF(0f, hh),
                )

            val leftRightY =
                arrayOf(
                    PointF(0f, hq * 2f),
                    PointF(hw.toFloat(), 0f),
                    PointF(w.toFloat(), hq * 2f),
                    PointF(w.toFloat(), h - hq * 2f),
                    PointF(hw.toFloat(), h.toFloat()),
                    PointF(0f, h - hq * 2f),
                )

            val path = Path()

            path.moveTo(leftRightX[0].x, leftRightX[0].y)

            // Index i - 1 pairs each end point with the control point before it; 1..6 uses all six
            // control points and ends back at the first point.
            for (i in 1..6) {
                path.quadTo(leftRightY[i - 1].x, leftRightY[i - 1].y, leftRightX[i].x, leftRightX[i].y)
            }

            path.close()

            return path
        }

        /**
         * Converts radians to degrees for Matrix.preRotate.
         */
        private fun toDegrees(f: Float): Float = (180.0 * f.toDouble() / PI).toFloat()

        fun getDefaultTint(): Int = DEFAULT_TINT
    }
}
