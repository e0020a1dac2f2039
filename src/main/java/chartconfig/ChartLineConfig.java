package chartconfig;

import app.marker.ShapeRenderer;
import app.measure.MeasurementType;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.EnumSet;

/**
 * Style and visibility of one chart series. The style is copied onto each data set attached to
 * it, so it must be set before the sets are built. The label is not copied: the builder labels
 * only the first set of a series.
 */
public final class ChartLineConfig {
    private final MeasurementType measurementType;
    private String label;
    private int color = 0xFF8CEAFF;
    private ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.SQUARE;
    private ShapeRenderer marker;
    private boolean drawCircles = true;
    private LineDataSet.Mode lineMode = LineDataSet.Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean filled;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private EnumSet<ChartType> chartTypes = EnumSet.of(ChartType.Scatter, ChartType.Line);
    private boolean visible = true;
    private boolean keyDatesOnly;
    private boolean drawOnTop;
    private float yOffset;

    public ChartLineConfig(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return scatterShape;
    }

    public void setScatterShape(ScatterChart.ScatterShape scatterShape) {
        this.scatterShape = scatterShape;
    }

    /** A marker replaces the scatter shape of the sets attached later. */
    public void setMarker(ShapeRenderer marker) {
        this.marker = marker;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setLineMode(LineDataSet.Mode lineMode) {
        this.lineMode = lineMode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public EnumSet<ChartType> getChartTypes() {
        return chartTypes;
    }

    public void setChartTypes(EnumSet<ChartType> chartTypes) {
        this.chartTypes = chartTypes;
    }

    public boolean isHidden() {
        return !visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** When set, the prediction is drawn at the cycles' key dates only, not for every day. */
    public boolean isKeyDatesOnly() {
        return keyDatesOnly;
    }

    /**
     * Asks for the series to be drawn over the others. The builder already puts the prediction
     * series after the flow and intercourse rows, and the chart draws sets in that order.
     */
    public void setDrawOnTop(boolean drawOnTop) {
        this.drawOnTop = drawOnTop;
    }

    /** Added to every y value of the series; for event rows, the height of the row. */
    public float getYOffset() {
        return yOffset;
    }

    public void setYPosition(float yPosition) {
        this.yOffset = yPosition;
    }

    public void attachScatterSet(ScatterDataSet set) {
        set.setColor(color);
        set.setAxisDependency(axisDependency);
        if (marker != null) {
            set.setShapeRenderer(marker);
        } else {
            set.setScatterShape(scatterShape);
        }
    }

    public void attachLineSet(LineDataSet set) {
        set.setColor(color);
        set.setAxisDependency(axisDependency);
        set.setDrawCircles(drawCircles);
        set.setMode(lineMode);
        set.setLineWidth(lineWidth);
        set.setDrawFilled(filled);
        set.setFillColor(color);
    }

    public void attachBarSet(BarDataSet set) {
        set.setColor(color);
        set.setAxisDependency(axisDependency);
    }
}
