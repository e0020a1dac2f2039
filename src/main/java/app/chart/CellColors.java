/*
 * An immutable value holding the border, background and text styling for one chart cell, with
 * value equality and a shared default from the companion. Fields are stored as given, and nothing
 * checks their ranges.
 */
package app.chart;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Defines the colours and text style of a cell.
 */
public final class CellColors {

    private final int borderColor;
    private final int borderWidth;
    private final int backgroundColor;
    private final int textColor;
    private final boolean isBold;
    private final float textSize;

    /**
     * Every argument is a primitive, so nothing can be null and no checks are made.
     */
    public CellColors(int borderColor,
                         int borderWidth,
                         int backgroundColor,
                         int textColor,
                         boolean isBold,
                         float textSize) {
        super();
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.isBold = isBold;
        this.textSize = textSize;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getBorderColor() {
        return this.borderColor;
    }

    public final int getBorderWidth() {
        return this.borderWidth;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CellColors)) {
            return false;
        }
        CellColors that = (CellColors) other;
        if (this.borderColor != that.borderColor) {
            return false;
        }
        if (this.borderWidth != that.borderWidth) {
            return false;
        }
        if (this.backgroundColor != that.backgroundColor) {
            return false;
        }
        if (this.textColor != that.textColor) {
            return false;
        }
        if (this.isBold != that.isBold) {
            return false;
        }
        // Float.compare makes 0f and -0f unequal and a NaN size equal to itself, which matches
        // Float.floatToIntBits in hashCode.
        if (Float.compare(this.textSize, that.textSize) != 0) {
            return false;
        }
        return true;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final boolean isBold() {
        return this.isBold;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the order equals checks them; overflow wraps.
        // Example: all ints 0, not bold and size 0f give 0 at every step, while size -0f adds
        // floatToIntBits(-0f), which is -2147483648, so the two hash differently.
        int result = this.borderColor;
        result = (31 * result) + this.borderWidth;
        result = (31 * result) + this.backgroundColor;
        result = (31 * result) + this.textColor;
        result = (31 * result) + (this.isBold ? 1 : 0);
        result = (31 * result) + Float.floatToIntBits(this.textSize);
        return result;
    }

    @Override
    public String toString() {
        return "CellColors(borderColor=" + this.borderColor + ", borderWidth=" + this.borderWidth + ", backgroundColor=" + this.backgroundColor + ", textColor=" + this.textColor + ", isBold=" + this.isBold + ", textSize=" + this.textSize + ')';
    }

    public static final class CellColorsCompanion {
        private CellColorsCompanion() {}

        public CellColorsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same instance on every call.
         */
        public final CellColors getDefault() {
            return defaultColors;
        }
    }

    public static final CellColorsCompanion companion = new CellColorsCompanion(null);

    /**
     * Border -7829368 at width 1, background and text colour values of 0, not bold, text size 16.
     */
    private static final CellColors defaultColors = new CellColors(
            -7829368,
            1,
            0,
            0,
            false,
            16f
    );
}
