/*
 * A full-size overlay that fills the whole view with a mask color and cuts a transparent rounded
 * window in its middle, which can be outlined by a colored stroke. The window rectangle is rebuilt
 * from the view size and the screen orientation whenever the size changes, and onDraw draws
 * nothing until that has happened once. The paints are built once in the constructor.
 * setFrameColor and resetFrameColor change only the stroke color, and a color of 0 means no
 * outline.
 */
package com.evvazo.pearl.ui.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evvazo.pearl.R;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DimmerView extends View 
{
    private Paint clearPaint;
    private Paint framePaint;

    private RectF maskRect;

    /**
     * Resolved once at construction from a color resource. The field is final, so it is never
     * updated afterwards.
     */
    private final int maskColor;

    static 
    {
        new Companion(null);
    }

    public DimmerView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Unlike context, attrs must be non-null here, so the view can only be built with an
        // AttributeSet, as inflation from XML supplies.
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        maskColor = ContextCompat.getColor(getContext(), R.color.dimmer_background_mask);
        initPaints();
    }

    private final void drawMask(Canvas canvas, RectF rectF) 
    {
        // The order matters. The mask fills everything first, then the CLEAR paint erases the
        // rounded rect back to transparent, then the frame strokes the same rect on top. The
        // corner radius is 30 pixels on both axes.
        canvas.drawColor(maskColor);
        Paint paint = null;
        if (clearPaint == null) 
        {
            Intrinsics.throwUninitializedPropertyAccessException("clearPaint");
        }
        canvas.drawRoundRect(rectF, 30.0f, 30.0f, clearPaint);
        Paint currentFramePaint = framePaint;
        if (currentFramePaint == null) 
        {
            Intrinsics.throwUninitializedPropertyAccessException("framePaint");
        } 
        
        else 
        {
            paint = currentFramePaint;
        }
        
        // A frame color of 0 is fully transparent, so the stroke pass is skipped. resetFrameColor
        // relies on this to hide the outline.
        if (paint.getColor() != 0) 
        {
            Paint frameToDraw = framePaint;
            if (frameToDraw == null) 
            {
                Intrinsics.throwUninitializedPropertyAccessException("framePaint");
            }
            canvas.drawRoundRect(rectF, 30.0f, 30.0f, frameToDraw);
        }
    }

    private final void initPaints() 
    {
        Paint paint = new Paint();
        paint.setColor(0);
        // CLEAR mode replaces the covered pixels with transparency instead of blending with them,
        // which is what opens the window in the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Unit unit = Unit.INSTANCE;
        clearPaint = paint;
        
        // A software layer gives this view its own bitmap, so CLEAR erases only the mask painted
        // here rather than acting on what lies behind the view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Paint strokePaint = new Paint();
        strokePaint.setColor(0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Unit 1 is dip, so the outline is 3dp converted to pixels for this display. The stroke
        // straddles the edge of the rect, half inside and half outside.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(1, 3.0f, metrics));

        framePaint = strokePaint;
    }

    private final void updateMaskRect()
    {
        float width;
        float height;

        // Portrait keeps the middle 50% of the width and 70% of the height, and landscape keeps
        // 80% of the width and 40% of the height. For a 1080x1920 portrait view, width is
        // 1080-540=540 and height is 1920-576=1344, so the rect is (270, 288, 810, 1632).
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            width = (getWidth() - (getWidth() * 2 * 0.25f));
            height = (getHeight() - (getHeight() * 2 * 0.15f));
        }
        else
        {
            width = (getWidth() - (getWidth() * 2 * 0.10f));
            height = (getHeight() - (getHeight() * 2 * 0.30f));
        }


        if (width > getWidth())
        {
            width = getWidth() - 50;
        }

        if (height > getHeight())
        {
            height = getHeight() - 50;
        }

        // The leftover space is split evenly on both sides, which centers the window.
        float x = (getWidth() - width) / 2;
        float y = (getHeight() - height) / 2;

        maskRect = new RectF(x, y, x + width, y + height);
    }

    public final void resetFrameColor() 
    {
        setFrameColor(0);
    }

    public final void setFrameColor(int color) 
    {
        Paint paint = framePaint;

        if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("framePaint");
        }

        // Only a real change repaints. invalidate schedules onDraw with the new stroke color.
        if (paint.getColor() != color) {
            Paint currentPaint = framePaint;
            if (currentPaint == null) {
                Intrinsics.throwUninitializedPropertyAccessException("framePaint");
            }

            currentPaint.setColor(color);
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) 
    {
        if (maskRect != null) 
        {
            if (canvas != null) 
            {
                drawMask(canvas, maskRect);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        // The old and new sizes are not needed, because getWidth and getHeight already return the
        // new size when this runs and the rect is rebuilt from them.
        updateMaskRect();
    }

///////////////////////////////////////////////////////////////////////////////////////////////////


    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }
}
