// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a y axis: its line, horizontal grid lines, the zero line and the labels. */
public class YAxisRenderer extends AxisRenderer {
    protected final YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        this.mYAxis = yAxis;
    }

    private boolean isLeft() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabels()) {
            return;
        }
        applyAxisPaints();
        mAxisLabelPaint.setTextAlign(isLeft() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels always sit outside the content here; the axis's label position is not read,
        // unlike MPAndroidChart, which can also draw them inside the chart.
        float x = isLeft() ? mViewPortHandler.contentLeft() - mYAxis.getXOffset()
                : mViewPortHandler.contentRight() + mYAxis.getXOffset();
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float half = (fm.descent + fm.ascent) / 2f;
        for (int i = 0; i < mYAxis.entries.length; i++) {
            float y = mTrans.pixelY(mYAxis.entries[i]);
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawText(mYAxis.formatLabel(i), x, y - half + mYAxis.getYOffset(), mAxisLabelPaint);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        applyAxisPaints();
        if (mYAxis.isDrawGridLines()) {
            for (float value : mYAxis.entries) {
                float y = mTrans.pixelY(value);
                if (mViewPortHandler.isInBoundsY(y)) {
                    c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
                }
            }
        }
        if (mYAxis.isDrawZeroLine() && mYAxis.axisMinimum < 0 && mYAxis.axisMaximum > 0) {
            float y = mTrans.pixelY(0f);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLine()) {
            return;
        }
        applyAxisPaints();
        float x = isLeft() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** Width in pixels of the widest label (space the chart keeps beside the content). */
    public float getRequiredWidth() {
        applyAxisPaints();
        return mAxisLabelPaint.measureText(mYAxis.getLongestLabel()) + mYAxis.getXOffset() * 2f;
    }
}
