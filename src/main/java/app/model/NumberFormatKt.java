/*
 * Formats numbers with fixed decimals or zero padding, tests and sets bit flags, and checks
 * whether two ranges overlap.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.ClosedFloatingPointRange;

public final class NumberFormatKt {
    public static final String formatDouble(double value, int decimals) {
        // String.format uses the default locale, so the decimal separator can be a comma.
        // formatDouble(3.14159, 2) gives "3.14".
        return String.format("%." + decimals + 'f', Double.valueOf(value));
    }

    public static final String formatFloat(float value, int decimals) {
        return String.format("%." + decimals + 'f', Float.valueOf(value));
    }

    public static final String padInt(int value, int digits) {
        // padInt(7, 3) gives "007".
        return String.format("%0" + digits + 'd', Integer.valueOf(value));
    }

    public static final boolean hasFlags(int value, int other) {
        // True only if every bit of other is set in value; an other of 0 always gives true.
        return (value & other) == other;
    }

    public static final int setFlagIf(int value, boolean condition, int other) {
        return value | (condition ? other : 0);
    }

    public static final boolean rangesOverlap(ClosedFloatingPointRange<Double> range, ClosedFloatingPointRange<Double> other) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        // False only when other lies wholly below range's start or wholly above its end, so shared
        // endpoints count as overlap. [1,3] and [3,5] overlap, while [1,3] and [4,5] do not.
        return !(((Number)other.getStart()).doubleValue() < ((Number)range.getStart()).doubleValue() && ((Number)other.getEndInclusive()).doubleValue() < ((Number)range.getStart()).doubleValue()) && !(((Number)other.getStart()).doubleValue() > ((Number)range.getEndInclusive()).doubleValue() && ((Number)other.getEndInclusive()).doubleValue() > ((Number)range.getEndInclusive()).doubleValue());
    }
}
