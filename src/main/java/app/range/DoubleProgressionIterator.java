/*
 * Walks a double progression by computing one value ahead: each call returns the stored value and
 * prepares the next, optionally rounding it to a fixed number of decimals, until the next value
 * would pass the end.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.DoubleIterator;

public final class DoubleProgressionIterator extends DoubleIterator {
    private final double step;
    private final double end;
    private boolean hasNextFlag;
    private double nextValue;
    private final boolean rounded;
    private final double roundingScale;

    public DoubleProgressionIterator(double start, double end, double step, int precision) {
        this.step = step;
        this.end = end;
        boolean rounded = true;
        this.hasNextFlag = step > 0.0d ? start <= end : start >= end;
        // For an empty range the flag starts false, so the first nextDouble finds end plus step
        // beyond the end and throws.
        this.nextValue = !hasNextFlag ? end : start;
        if (precision < 0) {
            rounded = false;
        }
        this.rounded = rounded;
        // The scale is 10 to the power precision + 1, so precision 1 gives 100 and values are
        // rounded to two decimals.
        this.roundingScale = Math.pow(10.0d, precision + 1.0d);
    }

    @Override
    public double nextDouble() {
        double current = this.nextValue;
        double value;
        if (this.rounded) {
            // Rounding removes float drift, e.g. 0.1 + 0.2 scaled by 100 rounds to 30 and yields
            // exactly 0.3.
            double scaledValue = Math.round((current + this.step) * roundingScale);
            value = scaledValue / roundingScale;
        } else {
            value = current + this.step;
        }
        // On overshoot the current value is still returned but the flag drops; so 0..1 step 0.25
        // yields 0, 0.25, 0.5, 0.75, 1.0 and a sixth call throws.
        if ((this.step < 0.0d && value < end) || (this.step > 0.0d && value > end)) {
            if (!hasNextFlag) {
                throw new NoSuchElementException();
            }
            this.hasNextFlag = false;
        } else {
            this.nextValue = value;
        }
        return current;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextFlag;
    }
}
