// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Works out the label values of an axis and keeps the paints to draw it with. */
public abstract class AxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final AxisBase mAxis;
    protected Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint();
    protected final Paint mAxisLinePaint = new Paint();

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        this.mViewPortHandler = viewPortHandler;
        this.mTrans = trans;
        this.mAxis = axis;
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setColor(Color.BLACK);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Transformer getTransformer() {
        return mTrans;
    }

    /** Fixes the axis range to min..max (unless the axis has custom bounds) and its label values. */
    public void computeAxis(float min, float max, boolean inverted) {
        // The inverted flag is ignored and the range is never narrowed to the zoomed viewport
        // through the transformer, which MPAndroidChart does before working out the label values.
        mAxis.computeAxisValues(min, max);
        computeAxisValues(mAxis.axisMinimum, mAxis.axisMaximum);
    }

    /** Label values: about getLabelCount() of them, evenly spaced (at least the granularity apart). */
    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount <= 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.entries = new float[]{};
            return;
        }
        if (mAxis.isForceLabels()) {
            float step = (float) range / (labelCount - 1);
            mAxis.entries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mAxis.entries[i] = min + i * step;
            }
            return;
        }
        double interval = range / labelCount;
        // a round step: 1, 2, 5 or 10 times a power of ten
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double normalized = interval / magnitude;
        // Unlike MPAndroidChart, which only lifts a step whose leading digit is above 5 to ten
        // times its magnitude, this stub snaps every step to 1, 2, 5 or 10.
        interval = (normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1) * magnitude;
        if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) {
            interval = mAxis.getGranularity();
        }
        double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
        double last = interval == 0.0 ? 0.0 : Math.floor(max / interval) * interval;
        int n = 0;
        if (interval != 0.0) {
            for (double f = first; f <= last + interval * 1e-6; f += interval) {
                n++;
            }
        }
        mAxis.entries = new float[n];
        double f = first;
        for (int i = 0; i < n; i++, f += interval) {
            mAxis.entries[i] = (float) (f == 0.0 ? 0.0 : f);
        }
    }

    protected void applyAxisPaints() {
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        if (mAxis.getTypeface() != null) {
            mAxisLabelPaint.setTypeface(mAxis.getTypeface());
        }
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(mAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mAxis.getGridDashPathEffect());
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mAxis.getAxisLineDashPathEffect());
    }

    public abstract void renderAxisLabels(android.graphics.Canvas c);

    public abstract void renderGridLines(android.graphics.Canvas c);

    public abstract void renderAxisLine(android.graphics.Canvas c);
}
