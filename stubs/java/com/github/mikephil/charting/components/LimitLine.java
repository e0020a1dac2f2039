// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** A line at a fixed value of an axis; the app only names the type (chart.components.Axis keeps a list of them). */
public class LimitLine {
}
