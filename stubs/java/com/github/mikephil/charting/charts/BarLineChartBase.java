// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart with an x axis and a left and a right y axis. Line sets are drawn as polylines (with a
 * circle per entry if enabled), bar sets as bars and scatter sets as one shape per entry.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected final Paint mGridBackgroundPaint = new Paint();
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mDrawGridBackground = false;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    private boolean mCustomViewPortEnabled = false;
    private float mVisibleXRangeMinimum = 0f;

    public BarLineChartBase(Context context) {
        super(context);
        initBarLine();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBarLine();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBarLine();
    }

    /** Runs after Chart's constructor, once this class's fields exist. */
    private void initBarLine() {
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** The visible x range is at least this wide (the axis is widened around the data if needed). */
    public void setVisibleXRangeMinimum(float minXRange) {
        // Here the axis is widened around the data in calcMinMax, whereas in MPAndroidChart this
        // call leaves the axis range alone and instead limits how far the user can zoom in.
        mVisibleXRangeMinimum = minXRange;
    }

    /** Fixed offsets (in pixels) of the content from the edges; no offsets are computed any more. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        invalidate();
    }

    public float getYChartMin() {
        return Math.min(mAxisLeft.axisMinimum, mAxisRight.axisMinimum);
    }

    public float getYChartMax() {
        return Math.max(mAxisLeft.axisMaximum, mAxisRight.axisMaximum);
    }

    @Override
    protected void calcMinMax() {
        float xMin = mData.getXMin();
        float xMax = mData.getXMax();
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
        }
        if (xMax - xMin < mVisibleXRangeMinimum) {
            float grow = (mVisibleXRangeMinimum - (xMax - xMin)) / 2f;
            xMin -= grow;
            xMax += grow;
        }
        mXAxis.computeAxisValues(xMin, xMax);
        mAxisLeft.computeAxisValues(orZero(mData.getYMin(YAxis.AxisDependency.LEFT), true), orZero(mData.getYMax(YAxis.AxisDependency.LEFT), false));
        mAxisRight.computeAxisValues(orZero(mData.getYMin(YAxis.AxisDependency.RIGHT), true), orZero(mData.getYMax(YAxis.AxisDependency.RIGHT), false));
    }

    private static float orZero(float value, boolean isMin) {
        return Math.abs(value) == Float.MAX_VALUE ? 0f : value;
    }

    /** Offsets from the axes' labels and the legend, unless fixed by setViewPortOffsets. */
    protected void calculateOffsets() {
        if (mCustomViewPortEnabled) {
            return;
        }
        float left = getExtraLeftOffset();
        float right = getExtraRightOffset();
        float top = getExtraTopOffset();
        float bottom = getExtraBottomOffset();
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabels()) {
            left += mAxisRendererLeft.getRequiredWidth();
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabels()) {
            right += mAxisRendererRight.getRequiredWidth();
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabels()) {
            float height = mXAxisRenderer.getLabelHeight() + mXAxis.getYOffset();
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += height;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += height;
            }
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float legendHeight = mLegend.getTextSize() * 1.5f + mLegend.getYOffset();
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += legendHeight;
            } else {
                bottom += legendHeight;
            }
        }
        // The floor is 10 dp in this stub; the library's default minimum offset is 15 dp and can
        // be changed with setMinOffset.
        float min = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (!mViewPortHandler.hasChartDimens()) {
            mViewPortHandler.setChartDimens(getWidth(), getHeight());
        }
        calcMinMax();
        // label values first: the space kept for the y labels depends on them
        mXAxisRenderer.computeAxis(mXAxis.axisMinimum, mXAxis.axisMaximum, false);
        mAxisRendererLeft.computeAxis(mAxisLeft.axisMinimum, mAxisLeft.axisMaximum, false);
        mAxisRendererRight.computeAxis(mAxisRight.axisMinimum, mAxisRight.axisMaximum, false);
        calculateOffsets();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.axisMinimum, mXAxis.axisRange, mAxisLeft.axisRange, mAxisLeft.axisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.axisMinimum, mXAxis.axisRange, mAxisRight.axisRange, mAxisRight.axisMinimum);
        mXAxisRenderer.computeAxis(mXAxis.axisMinimum, mXAxis.axisMaximum, false);
        mAxisRendererLeft.computeAxis(mAxisLeft.axisMinimum, mAxisLeft.axisMaximum, false);
        mAxisRendererRight.computeAxis(mAxisRight.axisMinimum, mAxisRight.axisMaximum, false);

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restoreToCount(save);

        // Unlike the library, this stub draws no value texts, highlights, limit lines or chart
        // description.
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        drawLegend(canvas);
    }

    /** Draws the data sets of this chart's data. */
    protected abstract void drawData(Canvas canvas);

    protected void drawBarData(Canvas c, BarData data) {
        if (data == null) {
            return;
        }
        float halfWidth = data.getBarWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        RectF bar = new RectF();
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            YAxis axis = getAxis(set.getAxisDependency());
            float base = Math.max(axis.axisMinimum, Math.min(axis.axisMaximum, 0f));
            for (int i = 0; i < set.getEntryCount(); i++) {
                // Stacked entries, bar shadows and bar borders, which the library draws, get no
                // handling here; each entry becomes one plain bar from the base to its y.
                BarEntry e = set.getEntryForIndex(i);
                float left = trans.pixelX(e.getX() - halfWidth);
                float right = trans.pixelX(e.getX() + halfWidth);
                float top = trans.pixelY(Math.max(e.getY(), base));
                float bottom = trans.pixelY(Math.min(e.getY(), base));
                bar.set(left, top, right, bottom);
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(bar, mRenderPaint);
            }
        }
    }

    protected void drawLineData(Canvas c, LineData data) {
        if (data == null) {
            return;
        }
        Path path = new Path();
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = trans.pixelX(e.getX());
                float y = trans.pixelY(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.STEPPED) {
                    Entry prev = set.getEntryForIndex(i - 1);
                    path.lineTo(x, trans.pixelY(prev.getY()));
                    path.lineTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Entry first = set.getEntryForIndex(0);
                Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
                YAxis axis = getAxis(set.getAxisDependency());
                float base = trans.pixelY(Math.max(axis.axisMinimum, Math.min(axis.axisMaximum, 0f)));
                Path fill = new Path(path);
                fill.lineTo(trans.pixelX(last.getX()), base);
                fill.lineTo(trans.pixelX(first.getX()), base);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                // Fill alpha is fixed at 85 here, while the library uses the set's own fill alpha
                // (85 by default).
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
                mRenderPaint.setAlpha(255);
            }
            if (set.getLineWidth() > 0f) {
                mRenderPaint.setStyle(Paint.Style.STROKE);
                mRenderPaint.setStrokeWidth(set.getLineWidth());
                mRenderPaint.setColor(set.getColor());
                c.drawPath(path, mRenderPaint);
            }
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Circles take the set's line colours and have no hole, while the library
                    // fills them with the set's circle colours and draws a hole in each by
                    // default.
                    mRenderPaint.setColor(set.getColor(i));
                    c.drawCircle(trans.pixelX(e.getX()), trans.pixelY(e.getY()), set.getCircleRadius(), mRenderPaint);
                }
            }
        }
    }

    protected void drawScatterData(Canvas c, ScatterData data) {
        if (data == null) {
            return;
        }
        for (IScatterDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getShapeRenderer() == null) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = trans.pixelX(e.getX());
                float y = trans.pixelY(e.getY());
                mRenderPaint.setColor(set.getColor(i));
                mRenderPaint.setStrokeWidth(1f);
                set.getShapeRenderer().draw(c, set, mViewPortHandler, x, y, mRenderPaint);
            }
        }
    }

    /** One row of forms and labels, one per labelled data set whose form is not NONE. */
    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mData == null) {
            return;
        }
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setColor(mLegend.getTextColor());
        if (mLegend.getTypeface() != null) {
            mLegendPaint.setTypeface(mLegend.getTypeface());
        }
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float formToText = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        float entrySpace = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        float total = 0f;
        java.util.List<IDataSet<? extends Entry>> sets = new java.util.ArrayList<>();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getForm() == Legend.LegendForm.NONE) {
                continue;
            }
            sets.add(set);
            total += formSize + formToText + mLegendPaint.measureText(set.getLabel()) + entrySpace;
        }
        if (sets.isEmpty()) {
            return;
        }
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - total - mLegend.getXOffset();
                break;
            default:
                x = mLegend.getXOffset();
                break;
        }
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? mLegend.getYOffset() + mLegend.getTextSize()
                : getHeight() - mLegend.getYOffset();
        for (IDataSet<? extends Entry> set : sets) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            // In this stub DEFAULT is drawn as a circle and LINE as a square; the library resolves
            // DEFAULT to the legend's own form (a square unless changed) and draws LINE as a short
            // line. A set with several colours gets a single form in its first colour, and the row
            // never wraps, unlike the library's legend.
            if (set.getForm() == Legend.LegendForm.CIRCLE || set.getForm() == Legend.LegendForm.DEFAULT) {
                c.drawCircle(x + formSize / 2f, y - formSize / 2f, formSize / 2f, mRenderPaint);
            } else if (set.getForm() != Legend.LegendForm.EMPTY) {
                c.drawRect(x, y - formSize, x + formSize, y, mRenderPaint);
            }
            x += formSize + formToText;
            c.drawText(set.getLabel(), x, y, mLegendPaint);
            x += mLegendPaint.measureText(set.getLabel()) + entrySpace;
        }
    }
}
