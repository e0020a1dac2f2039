// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
// The axis state itself (bounds, labels, grid, formatter) is the tree's own copy, chart.components.Axis.
package com.github.mikephil.charting.components;

import app.chart2.ValueFormatter;
import chart.components.Axis;

/** The library's axis base: the tree's Axis plus granularity and the library's setter names. */
public abstract class AxisBase extends Axis {
    protected float mGranularity = 1.0f;
    protected boolean mGranularityEnabled = false;

    /** Labels are formatted by this formatter (null: the default decimal one). */
    public void setValueFormatter(ValueFormatter f) {
        setFormatter(f);
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCountForced(count, force);
    }

    /** The smallest step between two labels, used when granularity is enabled. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = com.github.mikephil.charting.utils.Utils.convertDpToPixel(Math.max(6f, Math.min(24f, size)));
    }
}
