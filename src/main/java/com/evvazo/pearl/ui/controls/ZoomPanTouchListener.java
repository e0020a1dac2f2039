/*
 * A touch listener that pans, pinch-zooms and rotates an ImageView by editing one Matrix and
 * pushing it to the view after every event. Each gesture starts by copying the live matrix into
 * savedMatrix. Each move rebuilds the live matrix from that snapshot plus the gesture's offset or
 * scale, so pan and scale are never added event by event. The mode field picks the gesture: a
 * first finger starts DRAG, a second finger far enough away switches to ZOOM, and lifting either
 * of the first two fingers ends it. The total scale is tracked in baseScale and currentScale so
 * that pinch limits are checked against it.
 */
package com.evvazo.pearl.ui.controls;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/***************************************************************************************************
 *
 * On Touch Listener to handle Pan and Zoom on an image
 *
 **************************************************************************************************/

public final class ZoomPanTouchListener implements View.OnTouchListener
{
    public static final Companion Companion;

    private ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private TouchMode mode = TouchMode.NONE;
    private final PointF lastTouch = new PointF();
    private final PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began. The current spacing divided by this gives the pinch
     * factor.
     */
    private float oldDistance = 1.0f;
    /**
     * Total scale at the start of the current pinch, or the value set by setScale. currentScale is
     * the total scale after the latest move.
     */
    private float baseScale;
    private float currentScale = 1.0f;
    private float startAngle;
    /**
     * Set when a second finger goes down and cleared on touch down and on pointer up. Only whether
     * it is non-null is ever read, in the rotation test.
     */
    private float[] touchCoords;

    /**
     * A value of 0 means no limit, for either bound.
     */
    private float maxScale;
    private float minScale;

    static 
    {
        Companion = new Companion(null);
    }
    
    public ZoomPanTouchListener()
    {
    }

    private enum TouchMode 
    {
        NONE,
        DRAG,
        ZOOM
    }

    private final void updateMatrix()
    {
        ImageView imageView = this.imageView;
        if (imageView != null) 
        {
            // setImageMatrix only takes effect when the view's scale type is MATRIX.
            imageView.setImageMatrix(matrix);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setImageView(ImageView imageView)
    {
        // Detaching from the previous view keeps this listener driving at most one view. Passing
        // null only detaches.
        ImageView oldImageView = this.imageView;
        if (oldImageView != null)
        {
            oldImageView.setOnTouchListener(null);
        }

        this.imageView = imageView;

        if (imageView != null) 
        {
            imageView.setOnTouchListener(this);
            updateMatrix();
        }
    }

    public final void restoreState(Parcelable parcelable)
    {
        Intrinsics.checkNotNullParameter(parcelable, "state");
        updateMatrix();
    }

    public final Parcelable saveState()
    {
        return new Bundle();
    }

    public final void setMaxScale(float scale)
    {
        maxScale = scale;
    }

    public final void setMinScale(float scale)
    {
        minScale = scale;
    }

    /**
     * Values <= 0 are ignored. The value is clamped to the limits, so with min 0.5 and max 3,
     * setScale(5) gives 3. The matrix is then rebuilt as a pure scale about the origin, dropping
     * any pan or rotation, and it also becomes the saved snapshot.
     */
    public final void setScale(float scale)
    {
        if (scale > 0.0f) {
            baseScale = scale;

            float min = minScale;

            if (min > 0.0f && scale < min)
            {
                baseScale = min;
            }

            float max = maxScale;
            if (max > 0.0f && scale > max)
            {
                baseScale = max;
            }

            currentScale = baseScale;

            matrix.reset();
            Matrix matrix  = this.matrix;
            float currS = currentScale;
            matrix.postScale(currS, currS);
            savedMatrix.set(matrix);
            updateMatrix();
        }
    }

    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        int index = 0;
        if (view == null || motionEvent == null)
        {
            return false;
        }

        // Masking with 255 keeps the action code and drops the pointer index bits. The codes are:
        // 0 down, 1 up, 2 move, 5 another pointer down, 6 pointer up.
        int action = motionEvent.getAction() & 255;

        if (action != 0)
        {
            if (action == 1 || action == 6)
            {
                // Single touch up or multi-touch up
                if (motionEvent.getActionIndex() <= 1)
                {
                    // A pointer up at index 0 or 1 ends the gesture, while lifting a third or
                    // later finger leaves it running. Panning again needs a fresh touch down.
                    mode = TouchMode.NONE;
                    touchCoords = null;
                }
            }
            else if (action == 2)
            {
                if (motionEvent.getActionIndex() <= 1)
                {
                    TouchMode touchMode = this.mode;
                
                    if (touchMode == TouchMode.DRAG)
                    {
                        // The pan is the total offset from the touch-down point applied to the
                        // snapshot, so it does not drift.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(motionEvent.getX() - this.lastTouch.x, motionEvent.getY() - this.lastTouch.y);
                    }
                    else if (touchMode == TouchMode.ZOOM)
                    {
                        Companion companion = Companion;
                        float newDistance = Companion.spacing(companion, motionEvent);

                        // Spacings of 10 pixels or less are ignored, which avoids huge or unstable
                        // ratios when the fingers nearly touch.
                        if (newDistance > 10.0f)
                        {
                            matrix.set(this.savedMatrix);

                            // Example: baseScale 2, min 1, max 4, and the spacing grows from 100
                            // to 300. The proposed factor 3 gives a total of 6, which is above 4,
                            // so the factor becomes 4/2 = 2 and currentScale ends at 4.
                            float proposedScale = newDistance / oldDistance;
                            float proposedFinalScale = baseScale * proposedScale;

                            if (minScale > 0.0f && proposedFinalScale < minScale)
                            {
                                proposedScale = minScale / baseScale;
                            }

                            float max = maxScale;
                            if (max > 0.0f && proposedFinalScale > max)
                            {
                                proposedScale = max / baseScale;
                            }

                            currentScale = baseScale * proposedScale;

                            // Scaling pivots on the midpoint fixed when the second finger went
                            // down, not on the fingers' current center.
                            matrix.postScale(proposedScale, proposedScale, midPoint.x, midPoint.y);
                        }

                        // Rotation
                        if (touchCoords != null && motionEvent.getPointerCount() == 2 || motionEvent.getPointerCount() == 3)
                        {
                            // By Java precedence, the test above reads as (touchCoords set and two
                            // pointers) or three pointers. The angle is the change since the
                            // second finger went down, applied about the center of the view's
                            // measured size.
                            float rotateAngle = Companion.angle(companion, motionEvent) - startAngle;
                            matrix.postRotate(rotateAngle, ((float) (imageView == null ? 0 : imageView.getMeasuredWidth())) / 2.0f, ((float) (imageView == null ? index : imageView.getMeasuredHeight())) / 2.0f);
                        }
                    }
                }
            }
            else if (action == 5)
            {
                if (motionEvent.getActionIndex() <= 1)
                {
                    Companion companion = Companion;

                    // The spacing is recorded even when it is too small. In that case the mode is
                    // left unchanged and the second finger does not start a pinch.
                    oldDistance = Companion.spacing(companion, motionEvent);

                    if (oldDistance > 10.0f)
                    {
                        savedMatrix.set(matrix);
                        Companion.midPoint(companion, midPoint, motionEvent);
                        mode = TouchMode.ZOOM;
                    }

                    touchCoords = new float[]{motionEvent.getX(0), motionEvent.getX(1), motionEvent.getY(0), motionEvent.getY(1)};
                    startAngle = Companion.angle(companion, motionEvent);
                    // The pinch starts from the total scale so far, so the limits apply to the
                    // zoom built up across gestures.
                    baseScale = currentScale;
                }
            }
        }
        else
        {
            // Single touch down
            savedMatrix.set(matrix);
            // The touch-down snapshot and point are the base for every following DRAG move.
            lastTouch.set(motionEvent.getX(), motionEvent.getY());
            mode = TouchMode.DRAG;
            touchCoords = null;
        }

        // Every event, including ones that change nothing, re-applies the matrix. Returning true
        // keeps this view receiving the rest of the gesture.
        updateMatrix();

        return true;
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        private final void computeMidPoint(PointF pointF, MotionEvent motionEvent)
        {
            // Average of pointers 0 and 1, so at least two pointers must be down.
            pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }

        public static final void midPoint(Companion companion, PointF pointF, MotionEvent motionEvent)
        {
            companion.computeMidPoint(pointF, motionEvent);
        }

        private final float computeAngle(MotionEvent motionEvent)
        {
            double x = motionEvent.getX(0) - motionEvent.getX(1);
            double y = motionEvent.getY(0) - motionEvent.getY(1);

            // atan2 of the difference vector, in degrees from -180 to 180. For example, pointer 0
            // at (100,0) and pointer 1 at (0,0) give 0, and (0,100) with (0,0) give 90.
            return (float) Math.toDegrees(Math.atan2(y, x));
        }

        public static final float angle(Companion companion, MotionEvent motionEvent)
        {
            return companion.computeAngle(motionEvent);
        }

        private final float computeSpacing(MotionEvent motionEvent)
        {
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);

            // Euclidean distance between pointers 0 and 1. For example, (30,40) and (0,0) give 50.
            return (float) Math.sqrt((double) ((x * x) + (y * y)));
        }

        public static final float spacing(Companion companion, MotionEvent motionEvent)
        {
            return companion.computeSpacing(motionEvent);
        }
    }
}
