// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

/** The app uses only the scatter shapes; scatter data is drawn by CombinedChart. */
public class ScatterChart {
    /** The predefined shapes (see ScatterDataSet.setScatterShape). */
    public enum ScatterShape {
        SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN
    }
}
