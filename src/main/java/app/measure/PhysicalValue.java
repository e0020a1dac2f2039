/*
 * An immutable value held as a mean and a variance, with normal-distribution arithmetic. plus and
 * minus both add the variances, and sigmaInterval spans mean ± k standard deviations.
 * cumulativeProbability is the normal CDF built from erfc, and the factory's combine merges many
 * values into one mean and variance. The parcel format is mean then variance, read back in the
 * same order. The Gson names fix the JSON keys.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import app.model.Moment;
import app.range.DoubleProgression;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/*
 * PhysicalValue
 * A value given by its mean and its variance.
 */
public final class PhysicalValue implements Comparable<PhysicalValue>, Parcelable {

    /**
     * Java evaluates arguments left to right, so the first readDouble is the mean and the second
     * the variance, matching writeToParcel.
     */
    public static final Creator<PhysicalValue> CREATOR =
            new Creator<PhysicalValue>() {
                @Override
                public PhysicalValue createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    return new PhysicalValue(parcel.readDouble(), parcel.readDouble());
                }

                @Override
                public PhysicalValue[] newArray(int i) {
                    return new PhysicalValue[i];
                }
            };

    public static final PhysicalValueFactory FACTORY = new PhysicalValueFactory(null);
    /**
     * The same object as FACTORY, reachable under a second name.
     */
    public static final PhysicalValueFactory Companion = FACTORY;
    /**
     * Must stay declared after FACTORY. Static fields initialize in order, and FACTORY would still
     * be null here otherwise.
     */
    private static final PhysicalValue ZERO = FACTORY.of(0, 0);

    public static final PhysicalValue zero() {
        return ZERO;
    }

    @com.google.gson.annotations.SerializedName("mean")
    private final double mean;

    @com.google.gson.annotations.SerializedName("variance")
    private final double variance;

    public PhysicalValue(double mean, double variance) {
        this.mean = mean;
        this.variance = variance;
    }

    public final double getMean() {
        return mean;
    }

    public final double getVariance() {
        return variance;
    }

    /**
     * Bit 1 of the mask selects the default factor 1.0, giving mean ± one standard deviation.
     */
    public static /* synthetic */ SigmaInterval sigmaInterval$default(PhysicalValue physicalValue, double sigmaFactor, int mask, Object obj) {
        if ((mask & 1) != 0) {
            sigmaFactor = 1.0d;
        }
        return physicalValue.sigmaInterval(sigmaFactor);
    }

    /**
     * Bounds are excluded. With zero variance the interval collapses to a single point, so no
     * target is within it.
     */
    public final boolean isWithin(double sigmaFactor, double target) {
        return sigmaInterval(sigmaFactor).contains(target);
    }

    /**
     * Variances add even when subtracting: (5, var 1) minus (3, var 4) gives (2, var 5).
     */
    public final PhysicalValue minus(PhysicalValue x) {
        Intrinsics.checkNotNullParameter(x, "x");
        return new PhysicalValue(this.mean - x.mean, this.variance + x.variance);
    }

    public final double center() {
        return this.mean;
    }

    /**
     * Computes 0.5·erfc(−(x−mean)/(σ·√2)), the normal CDF; at x = mean this gives 0.5·erfc(0) =
     * 0.5. With zero variance, x above the mean gives 1, below gives 0, and x equal to the mean
     * gives NaN from 0/0.
     */
    public final double cumulativeProbability(double x) {
        double sigma = sigma();
        double mean = this.mean;
        return org.apache.commons.math3.special.Erf.erfc(-((x - mean) / sigma) * Math.sqrt(0.5d)) * 0.5d;
    }

    public final PhysicalValue plus(PhysicalValue x) {
        Intrinsics.checkNotNullParameter(x, "x");
        return new PhysicalValue(this.mean + x.mean, this.variance + x.variance);
    }

    /**
     * If min is greater than max the result is negative.
     */
    public final double probabilityBetween(double min, double max) {
        return cumulativeProbability(max) - cumulativeProbability(min);
    }

    public final double sigma() {
        return standardDeviation();
    }

    /**
     * Example: mean 10, variance 4, factor 2 gives standard deviation 2 and the interval (6, 14).
     */
    public final SigmaInterval sigmaInterval(double sigmaFactor) {
        double d = this.mean;
        return new SigmaInterval(d - (standardDeviation() * sigmaFactor), d + (sigmaFactor * standardDeviation()));
    }

    public final double standardDeviation() {
        return Math.sqrt(this.variance);
    }

    /**
     * Prints the standard deviation, not the variance.
     */
    public final String toRangeString() {
        return this.mean + " ± " + standardDeviation();
    }

    /**
     * Bit 1 defaults the factor to 1.0 and bit 4 defaults maxItems to −1. Precision has no default
     * and is always passed through.
     */
    public static /* synthetic */ DoubleProgression toDistribution$default(PhysicalValue physicalValue, double sigmaFactor, double precision, int maxItems, int mask, Object obj) {
        if ((mask & 1) != 0) {
            sigmaFactor = 1.0d;
        }
        if ((mask & 4) != 0) {
            maxItems = -1;
        }
        return physicalValue.toDistribution(sigmaFactor, precision, maxItems);
    }

    public final DoubleProgression toDistribution(double sigmaFactor, double precision, int maxItems) {
        return sigmaInterval(sigmaFactor).toDistribution(precision, maxItems);
    }

    /**
     * Keeps only the mean; the variance is dropped.
     */
    public final Moment toNormal() {
        return new Moment(mean);
    }

    public static final class PhysicalValueFactory {
        private PhysicalValueFactory() {
        }

        public /* synthetic */ PhysicalValueFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final PhysicalValue zero() {
            return PhysicalValue.zero();
        }

        public final PhysicalValue create(double mean, double variance) {
            return new PhysicalValue(mean, variance);
        }

        private final double square(double value) {
            return value * value;
        }

        /**
         * The second argument is squared into the variance: of(3, 2) gives mean 3, variance 4.
         */
        public final PhysicalValue of(double time, double magnitude) {
            return new PhysicalValue(time, square(magnitude));
        }

        /**
         * Gives 1 or 0 with zero variance.
         */
        public final PhysicalValue fromBoolean(boolean x) {
            return of(x ? 1.0d : 0.0d, 0.0d);
        }

        /**
         * Walks the iterable three times, once for the count and once per loop, so it must be
         * iterable again. An empty input returns zero().
         */
        public final PhysicalValue combine(Iterable<PhysicalValue> values) {
            Intrinsics.checkNotNullParameter(values, "values");
            int x = kotlin.collections.CollectionsKt.count(values);
            if (x == 0) {
                return zero();
            }
            PhysicalValue sum = zero();
            Iterator<PhysicalValue> iterator = values.iterator();
            while (iterator.hasNext()) {
                sum = sum.plus(iterator.next());
            }
            // Because of squares the standard deviation passed in, this variance is the summed
            // variance divided by x, the average variance. Example with x = 2 and inputs (2, var 1)
            // and (4, var 1): sum mean 6 and sum variance 2 give mean 3 and variance 1.
            PhysicalValue average = FACTORY.of((double) (sum.getMean() / x), (double) (sum.standardDeviation() / Math.sqrt(x)));
            double s = 0.0d;
            Iterator<PhysicalValue> it2 = values.iterator();
            while (it2.hasNext()) {
                // Adds the spread of the means around the average. In the example above s = 2, so
                // the result has mean 3 and variance 1 + 1 = 2.
                s += square(it2.next().getMean() - average.getMean());
            }
            // Population form, dividing by x: result variance is the average input variance plus
            // the variance of the means.
            return FACTORY.create(average.getMean(), average.getVariance() + (s / x));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhysicalValue)) {
            return false;
        }
        PhysicalValue physicalValue = (PhysicalValue) other;
        // Compares through Double.equals, which goes by bit pattern: NaN equals NaN, but 0.0
        // differs from −0.0.
        if (!Intrinsics.areEqual(Double.valueOf(this.mean), Double.valueOf(physicalValue.mean))) {
            return false;
        }
        return Intrinsics.areEqual(Double.valueOf(this.variance), Double.valueOf(physicalValue.variance));
    }

    @Override
    public int compareTo(PhysicalValue other) {
        Intrinsics.checkNotNullParameter(other, "other");
        boolean meansEqual = this.mean == other.mean;
        boolean greater = true;
        if (!meansEqual) {
            return this.mean < other.mean ? -1 : 1;
        }
        if (this.variance != other.variance) {
            if (this.variance < other.variance) {
                greater = false;
            }
            return greater ? 1 : -1;
        }
        return 0;
    }

    @Override
    public int hashCode() {
        // Uses the same Double bit semantics as equals, so equal values hash alike.
        return (Double.hashCode(this.mean) * 31) + Double.hashCode(this.variance);
    }

    @Override
    public String toString() {
        return "PhysicalValue(mean=" + this.mean + ", variance=" + this.variance + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeDouble(this.mean);
        out.writeDouble(this.variance);
    }
}
