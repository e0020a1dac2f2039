package app.chart2;

import chart.components.Axis;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

/**
 * Used to format chart values.
 */
public abstract class ValueFormatter {

    /**
     * Format the given Axis value and represent it in a string.
     *
     * @param value Value passed
     * @param axis  Axis of the value
     * @return The formatted value
     */
    public String formatWithAxis(float value, Axis axis) {
        // Each overload here delegates to format(float), so a subclass only has to implement
        // format. The others are overridden only when axis or entry context should change the
        // text.
        return format(value);
    }

    public String formatEntry(BarEntry entry) {
        // Only the entry's y value is used.
        return format(entry.getY());
    }

    public String formatWithEntry(float value, BarEntry entry) {
        return format(value);
    }

    public abstract String format(float value);

    public String formatHighlight(Entry entry) {
        return format(entry.getY());
    }
}
