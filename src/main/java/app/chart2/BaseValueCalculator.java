/*
 * Chooses the y value a line data set is drawn against. The choice uses the set's own range, the
 * chart's combined data range and its axis bounds.
 */
package app.chart2;

import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class BaseValueCalculator implements BaseValueProvider {

    @Override
    public float calculateBaseValue(ILineDataSet chartData, LineDataProvider summaryChart) {

        float min = summaryChart.getYChartMin();
        float max = summaryChart.getYChartMax();
        LineData lineData = summaryChart.getLineData();

        float bv = 0L;

        if (chartData.getYMax() > 0 && chartData.getYMin() < 0) {
            // values on both sides of zero
            bv = 0;
        } else {
            float upper;
            if (lineData.getYMax() > 0)
                upper = 0;
            else
                upper = max;

            float lower;
            if (lineData.getYMin() < 0)
                lower = 0;
            else
                lower = min;

            // For a set with no negative values the base is zero when any chart data is negative,
            // otherwise the axis minimum. For example, a set spanning 2 to 5 in chart data
            // spanning 1 to 8 with axis minimum 0.5 gives 0.5. Otherwise the base is zero when any
            // chart data is positive, or else the axis maximum.
            bv = chartData.getYMin() >= 0 ? lower : upper;
        }

        return bv;
    }
}
