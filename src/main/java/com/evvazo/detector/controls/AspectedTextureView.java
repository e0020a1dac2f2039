/*
 * Sizes a TextureView to a source aspect ratio. setAspectRatio stores the ratio, passes it on to
 * an optional overlay listener and requests a new layout. onMeasure then shrinks one side of the
 * space the parent offers so that the ratio fits inside it. Until both parts of the ratio are
 * nonzero, the view keeps the size it is offered.
 */
package com.evvazo.detector.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import callbacks.SourceSizeListener;

public final class AspectedTextureView extends TextureView implements SourceSizeListener {
    private int aspectWidth;
    private int aspectHeight;
    private SourceSizeListener overlay;

    public AspectedTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private final void init() {
    }

    @Override // callbacks.SourceSizeListener
    public void setAspectRatio(int width, int height) {
        // Zero is allowed and means no ratio, which makes onMeasure keep the offered size; only
        // negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectWidth = width;
        this.aspectHeight = height;
        SourceSizeListener overlay = this.overlay;
        if (overlay != null) {
            overlay.setAspectRatio(width, height);
        }
        requestLayout();
    }

    public final SourceSizeListener getOverlayListener() {
        return this.overlay;
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int aspectWidth = this.aspectWidth;
        if (!(aspectWidth == 0 || this.aspectHeight == 0)) {
            // Fits the ratio inside the offered box using integer division. For 1080x1920 offered
            // and a 4:3 ratio, 1920*4/3 is 2560, which exceeds 1080, so the height becomes
            // 1080*3/4 = 810.
            if (width < (height * aspectWidth) / this.aspectHeight) {
                height = (width * this.aspectHeight) / aspectWidth;
            } else {
                width = (height * aspectWidth) / this.aspectHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public final void setOverlay(SourceSizeListener sourceSizeListener) {
        this.overlay = sourceSizeListener;
    }
}
