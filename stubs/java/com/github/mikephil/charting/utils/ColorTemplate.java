// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.utils;

/** Colour constants. */
public final class ColorTemplate {
    /** "No colour": a scatter shape hole of this colour is left unfilled. */
    public static final int COLOR_NONE = 0x00112233;

    private ColorTemplate() {
    }
}
