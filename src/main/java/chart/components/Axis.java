package chart.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

import app.chart2.FixedDecimalFormatter;
import app.chart2.ValueFormatter;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.utils.Utils;

/**
 * Base for chart axes: holds drawing options, the label entries and the axis bounds with their
 * range.
 */
public abstract class Axis extends ComponentBase {

    /**
     * The axis values from which the labels are formatted.
     */
    public float[] entries = new float[]{};

    public float[] positions = new float[]{};

    /**
     * Whether the labels of this axis are drawn.
     */
    protected boolean drawLabels = true;

    /**
     * The formatter used for the axis labels; a default one is created when none is set.
     */
    protected ValueFormatter formatter;

    /**
     * Whether the grid lines of this axis are drawn.
     */
    protected boolean drawGridLines = true;

    /**
     * Whether the axis line is drawn.
     */
    protected boolean drawAxisLine = true;

    /**
     * Whether the top axis line is drawn.
     */
    protected boolean drawTopAxisLine = false;

    /**
     * Whether the zero line is drawn.
     */
    protected boolean drawZeroLine = true;

    /**
     * Color of the grid lines.
     */
    private int gridColor = Color.GRAY;

    /**
     * the number of decimal digits used by the default formatter
     */
    public int decimals;

    /**
     * Width of the grid lines
     */
    private float gridLineWidth = 1f;

    /**
     * Color of the axis line.
     */
    private int axisLineColor = Color.GRAY;

    /**
     * Width of the axis line.
     */
    private float axisLineWidth = 1f;

    /**
     * the path effect of the grid lines
     */
    private DashPathEffect gridDashPathEffect = null;

    /**
     * the path effect of the axis line
     */
    private DashPathEffect axisLineDashPathEffect = null;

    /**
     * the limit lines of this axis
     */
    protected List<LimitLine> limitLines;

    /**
     * the number of limit lines
     */
    public int limitLineCount;

    /**
     * Whether limit lines are drawn.
     */
    protected boolean drawLimitLines = false;

    /**
     * Whether a custom axis minimum / maximum has been set.
     */
    protected boolean customAxisMinSet = false;
    protected boolean customAxisMaxSet = false;
    /**
     * setLabelCount clears this flag, so only setLabelCountForced can leave it true.
     */
    protected boolean forceLabels = false;
    /**
     * the custom label width
     */
    protected float customWidth = 1.0f;
    /**
     * is custom width enabled
     */
    protected boolean customWidthEnabled = false;

    /** space added above the maximum and below the minimum when computing the axis range */
    protected float spaceMax = 0f;
    protected float spaceMin = 0f;

    /** the axis maximum **/
    public float axisMaximum = 0;

    /** the axis minimum **/
    public float axisMinimum = 0;

    /** distance between minimum and maximum (distance is always positive) */
    public float axisRange = 0;

    /**
     * the number of labels on the axis
     */
    private int labelCount = 6;

    public Axis() {
        // Replaces the unconverted 5f offsets from ComponentBase with offsets converted the same
        // way as the text size.
        textSize = Utils.convertDpToPixel(10f);
        xOffset = Utils.convertDpToPixel(5f);
        yOffset = Utils.convertDpToPixel(5f);
        limitLines = new ArrayList<>();
    }

    /**
     * Returns if the label width is custom / fixed
     * @return true if label width is fixed
     */
    public boolean isCustomWidthEnabled() {
        return customWidthEnabled;
    }

    /**
     * Returns if labels will be forced to show
     * @return true if labels will be forced to show
     */
    public boolean isForceLabels() {
        return forceLabels;
    }

    /**
     * Sets the axis maximum.
     */
    public void setAxisMaximum(float i) {
        // Once this flag is set, computeAxisValues keeps this maximum instead of the padded data
        // maximum; nothing here clears the flag.
        customAxisMaxSet = true;
        axisMaximum = i;

        // Math.abs keeps the range positive even when the maximum is set below the current
        // minimum.
        axisRange = Math.abs(i - axisMinimum);
    }


    /**
     * Sets the axis minimum.
     */
    public void setAxisMinimum(float i) {
        customAxisMinSet = true;
        axisMinimum = i;

        axisRange = Math.abs(axisMaximum - i);
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }


    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }


    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }




    /**
     * Sets the custom label width (and automatically enables custom width)
     */
    public void setCustomWidth(float width) {
        this.customWidth = width;
        this.customWidthEnabled = true;
    }

    /**
     * Enables or disables the custom width value
     */
    public void setCustomWidthEnabled(boolean enabled) {
        customWidthEnabled = enabled;
    }

    /**
     * Sets the color of the grid lines for this axis.
     */
    public void setGridColor(int color) {
        this.gridColor = color;
    }


    /**
     * Sets the width of the grid lines.
     */
    public void setGridLineWidth(float width) {
        // Unlike the color, the width is converted before it is stored, so getGridLineWidth
        // returns the converted value.
        this.gridLineWidth = Utils.convertDpToPixel(width);
    }



    /**
     * Sets the number of labels, kept between 2 and 25; labels are no longer forced.
     *
     * @param count the # of labels to show for this axis
     */
    public void setLabelCount(int count) {

        // maximum allowed labelcount is 25
        if (count > 25) count = 25;

        // For example, 1 becomes 2 and 30 becomes 25.
        if (count < 2) count = 2;

        labelCount = count;

        forceLabels = false;
    }

    /**
     * Sets the label count and whether the labels are forced.
     * @param count       The number of labels to show. capped at 25
     * @param forceLabels enables/disables force-drawing the labels
     */
    public void setLabelCountForced(int count, boolean forceLabels) {
        // This must run before the flag is set, because setLabelCount resets forceLabels to false.
        setLabelCount(count);
        this.forceLabels = forceLabels;
    }

    public void setSpaceMax(float space) {
        this.spaceMax = space;
    }

    public void setSpaceMin(float space) {
        this.spaceMin = space;
    }


    /**
     * Sets the formatter for the labels; null selects a default formatter.
     */
    public void setFormatter(ValueFormatter f) {
        if (f == null) {
            // The default formatter takes the decimals value at this moment; getFormatter rebuilds
            // it if decimals changes later.
            this.formatter = new FixedDecimalFormatter(this.decimals);
        } else {
            this.formatter = f;
        }
    }

    /**
     * Computes the axis minimum, maximum and range from the given data range,
     * unless a custom minimum or maximum has been set.
     */
    public void computeAxisValues(float min, float max) {
        // Padding applies only to a bound that is not custom; a custom bound replaces the padded
        // one.
        float leftMostValue = min - spaceMin;
        float rightMostValue = max + spaceMax;
        if (customAxisMinSet) {
            leftMostValue = axisMinimum;
        }
        if (customAxisMaxSet) {
            rightMostValue = axisMaximum;
        }
        float span = Math.abs(rightMostValue - leftMostValue);

        // A zero span widens by 1 on each side; for example, min and max both 5 with no padding
        // give 4 to 6, so the range is never 0.
        if (span == 0) {
            rightMostValue = rightMostValue + 1;
            leftMostValue = leftMostValue - 1;
        }

        axisMinimum = leftMostValue;
        axisMaximum = rightMostValue;

        axisRange = Math.abs(rightMostValue - leftMostValue);

    }

    /**
     * Returns the color that is used for drawing the axis line.
     */
    public int getAxisLineColor() {
        return axisLineColor;
    }

    /**
     * Returns the DashPathEffect that is set for grid-lines.
     */
    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    /**
     * Returns the width of the axis line.
     */
    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /**
     * Returns the formatted label at the specified index, or an empty string for an index out of range.
     */
    public String formatLabel(int index) {

        // An index outside entries gives an empty string instead of an exception.
        if (index < 0 || index >= entries.length) {
            return "";
        } else {
            return getFormatter().formatWithAxis(entries[index], this);
        }
    }

    /**
     * Returns the custom label width.
     */
    public float getCustomWidth() {
        return customWidth;
    }

    /**
     * Returns the color used for the grid lines of this axis.
     */
    public int getGridColor() {
        return gridColor;
    }

    public DashPathEffect getAxisLineDashPathEffect() {
        return axisLineDashPathEffect;
    }

    /**
     * Returns the width of the grid lines.
     */
    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /**
     * Returns the label count that is set for this axis.
     */
    public int getLabelCount() {
        return labelCount;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /**
     * Returns the longest formatted label (in terms of characters), this axis creates.
     */
    public String getLongestLabel() {

        String longest = "";

        for (int i = 0; i < entries.length; i++) {

            String text = formatLabel(i);

            // Longest means the most characters, not the widest text when drawn; a tie keeps the
            // earlier label.
            if (text != null && longest.length() < text.length())
                longest = text;
        }

        return longest;
    }

    /**
     * Returns the formatter of this axis; a default one is created when none is set
     * or the default one uses another number of decimals.
     */
    public ValueFormatter getFormatter() {

        // Only the default formatter type is rebuilt when decimals changes; a formatter set by the
        // caller is kept whatever decimals is.
        if (formatter == null || (formatter instanceof FixedDecimalFormatter
                && ((FixedDecimalFormatter) formatter).getDigits() != this.decimals)) {
            this.formatter = new FixedDecimalFormatter(this.decimals);
        }
        return formatter;
    }

    public boolean hasLimitLines() {
        // Drawing needs both the flag and a positive limitLineCount, which is a field of its own,
        // not limitLines.size().
        return drawLimitLines && limitLineCount > 0;
    }

    /**
     * Are the labels of this axis drawn?
     */
    public boolean isDrawLabels() {
        return drawLabels;
    }

    /**
     * Is the zero line drawn?
     */
    public boolean isDrawZeroLine() {
        return drawZeroLine;
    }

    /**
     * Are the grid lines for this axis enabled?
     */
    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    /**
     * Is the axis line drawn?
     */
    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    /**
     * Is the top axis line drawn?
     */
    public boolean isDrawTopAxisLine() {
        return drawTopAxisLine;
    }

}
