/*
 * Strategy for working out the base y value of one line data set within a chart.
 */
package app.chart2;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface BaseValueProvider {

    float calculateBaseValue(ILineDataSet chartData, LineDataProvider summaryChart);
}
