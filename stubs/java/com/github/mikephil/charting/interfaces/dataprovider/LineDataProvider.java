// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/** A chart that holds line data, with the y range it shows. */
public interface LineDataProvider {
    LineData getLineData();

    float getYChartMin();

    float getYChartMax();
}
