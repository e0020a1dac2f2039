/*
 * An immutable interval from min to max with width and membership tests. toDistribution hands its
 * bounds, the precision and maxItems to a DoubleProgression.
 */
package app.measure;

import app.range.DoubleProgression;
import kotlin.jvm.internal.Intrinsics;

public final class SigmaInterval {

    public final double getMax() {
        return this.max;
    }

    public final double getMin() {
        return this.min;
    }

    public final double getWidth() {
        return this.max - this.min;
    }

    public final boolean contains(double value) {
        // Both ends are excluded: (6, 14) contains neither 6 nor 14.
        return value > this.min && value < this.max;
    }

    public final DoubleProgression toDistribution(double precision, int maxItems) {
        return new DoubleProgression(this.min, this.max, precision, maxItems);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SigmaInterval)) {
            return false;
        }
        SigmaInterval sigmaIntervalResult = (SigmaInterval) other;
        if (!Intrinsics.areEqual(Double.valueOf(this.min), Double.valueOf(sigmaIntervalResult.min))) {
            return false;
        }
        return Intrinsics.areEqual(Double.valueOf(this.max), Double.valueOf(sigmaIntervalResult.max));
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(this.min) * 31) + Double.hashCode(this.max);
    }

    @Override
    public String toString() {
        return "SigmaIntervalResult(min=" + this.min + ", max=" + this.max + ")";
    }

    private final double max;
    private final double min;

    /**
     * min ≤ max is not checked. Reversed bounds give a negative width and contain no value.
     */
    public SigmaInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
