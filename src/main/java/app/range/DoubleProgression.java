package app.range;

import kotlin.collections.DoubleIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.markers.KMappedMarker;

public class DoubleProgression implements Iterable<Double>, KMappedMarker {
    private final double step;
    private final int precision;
    private final double start;
    private final double endInclusive;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public DoubleProgression(double start, double endInclusive, double step, int precision) {
        this.step = step;
        this.precision = precision;
        // A zero step could never pass the end and would never stop, so it is rejected here.
        if (!(step != 0.0)) {
            throw new IllegalArgumentException("Step must be non-zero");
        }
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public DoubleIterator iterator() {
        return new DoubleProgressionIterator(start, endInclusive, step, precision);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two empty progressions are equal whatever their fields. Otherwise all four fields
        // must match exactly.
        if (obj instanceof DoubleProgression) {
            if (isEmpty() && ((DoubleProgression) obj).isEmpty()) {
                return true;
            }
            if (!(start == ((DoubleProgression) obj).start)) {
                return false;
            }
            if (!(endInclusive == ((DoubleProgression) obj).endInclusive)) {
                return false;
            }
            if (!(step == ((DoubleProgression) obj).step)) {
                return false;
            }
            return precision == ((DoubleProgression) obj).precision;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty progression hashes to -1, which matches equals treating them as equal.
        if (isEmpty()) {
            return -1;
        }
        // The casts truncate, and precision is left out, which is allowed since equals is
        // stricter. For example, 0.5..2.9 step 0.1 hashes to (0*31+2)*31+0 = 62.
        return (((int) start * 31) + ((int) endInclusive)) * 31 + ((int) step);
    }

    public boolean isEmpty() {
        double step = this.step;
        double start = this.start;
        double end = this.endInclusive;
        // With a positive step the range is empty when start is past end. With a negative step it
        // is empty when start is below end.
        return step > 0.0d ? start > end : start < end;
    }

    @Override
    public String toString() {
        // A non-negative precision is left out of the text. A negative step prints as "downTo"
        // with its absolute value.
        if (precision >= 0) {
            StringBuilder builder;
            if (step > 0.0d) {
                builder = new StringBuilder();
                builder.append(start);
                builder.append("..");
                builder.append(endInclusive);
                builder.append(" step ");
                builder.append(step);
            } else {
                builder = new StringBuilder();
                builder.append(start);
                builder.append(" downTo ");
                builder.append(endInclusive);
                builder.append(" step ");
                builder.append(-this.step);
            }
            return builder.toString();
        } else if (step > 0.0d) {
            return start + ".." + endInclusive + " step " + step + " precision " + precision;
        } else {
            return start + " downTo " + endInclusive + " step " + (-this.step) + " precision " + precision;
        }
    }
}
