package app.chart2;

import chart.provider.ChartProvider;

import chart.dataset.JpegDecoder;

public interface BaseValueProvider {

    /**
     * Returns the base y value for chartData, judged against summaryChart's y range and line data.
     */
    float calculateBaseValue(JpegDecoder chartData, ChartProvider summaryChart);
}
