// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.highlight;

/** A highlighted value; the app only names the type (chart.components.ChartRenderer.prepare). */
public class Highlight {
}
