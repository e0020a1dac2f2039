/*
 * Models one predicted cycle as an ovulation estimate, a menstruation, a cycle duration and the
 * method that produced the prediction, with each timing held as a PhysicalValue and combined
 * through plus and minus. The Companion factories shift a hormone feature by a fixed offset to get
 * ovulation, then add menstruationOffset to place the menstruation. The menstruation-based
 * constructors work the other way, subtracting that same offset from menstruation start to recover
 * ovulation. The offsets and the featureMap table are built once in the static block and shared by
 * every instance. Interval operations are delegated to JpegDecoder.JpegDecoderHelper, with
 * ovulation acting as the start.
 */
package dorrador;

import app.measure.AlignmentResult;
import app.measure.Interpolation;
import app.measure.JpegDecoder;
import app.measure.PhysicalValue;
import app.measure.PredictionMethod;
import app.model.Moment;

import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

/**
 * Wrapper class for the biological state involved in an ovulation cycle
 */
public final class BiologicalCycle implements JpegDecoder<BiologicalCycle> {


    public static final Companion Companion = new Companion(null);

    /**
     * The lower bound is built by durationDefault with mask 6, which, by the same default-mask
     * pattern the synthetic constructors use, supplies only the first argument. The upper bound is
     * Double.MAX_VALUE, so isDurationValid in practice rejects a mean below the lower bound.
     */
    private static final ClosedFloatingPointRange<Double> durationRange = RangesKt.rangeTo(Interpolation.durationDefault(21.0, 0.0, 0.0, 6, null), Double.MAX_VALUE);

    /**
     * Added to an ovulation estimate to place menstruation start, and subtracted from a
     * menstruation start to get ovulation back.
     */
    private static final PhysicalValue menstruationOffset;

    /**
     * Added to an FSH feature in createFshCycle to give the ovulation estimate.
     */
    private static final PhysicalValue fshOffset;

    /**
     * Added to an LH peak in createLhPeakCycle. It is built with mask 5, so only the second
     * durationDefault argument is supplied, unlike the mask-6 values around it.
     */
    private static final PhysicalValue lhPeakOffset;

    /**
     * Added to an LH rise in createLhRiseCycle, again with mask 5 so only the second
     * durationDefault argument is supplied.
     */
    private static final PhysicalValue lhRiseOffset;

    /**
     * Subtracted from ovulation in getLhRiseTime. This value is separate from lhRiseOffset, which
     * createLhRiseCycle adds in the other direction.
     */
    private static final PhysicalValue ovulationToLhRise;

    // Keyed by cycle length; the entry under -1 is the fallback
    private static final Map<Integer, PhysicalValue> featureMap;


    /**
     * Also returned by getStart, so ordering and overlap helpers anchor this cycle on ovulation
     * rather than on menstruation.
     */
    private final PhysicalValue ovulation;


    private final Menstruation menstruation;


    /**
     * Checked by isDurationValid, and used as the step size in withDuration and withDurationShift.
     */
    private final PhysicalValue duration;


    private final PredictionMethod predictionMethod;


    /**
     * Builds a menstruation at start plus menstruationOffset with the default menstruation
     * duration. The delegated constructor then derives ovulation by subtracting the offset again,
     * and the method is fixed to CycleLength.
     */
    public BiologicalCycle(PhysicalValue start, PhysicalValue duration) {
        this(new Menstruation(start.plus(getMenstruationOffset()), null, 2, null), duration, PredictionMethod.CycleLength);
    }

    /**
     * hashCode dereferences every field, so all four arguments must be non-null.
     */
    public BiologicalCycle(PhysicalValue ovulation, Menstruation menstruation, PhysicalValue duration, PredictionMethod predictionMethod) {
        this.ovulation = ovulation;
        this.menstruation = menstruation;
        this.duration = duration;
        this.predictionMethod = predictionMethod;
    }

    /**
     * Ovulation is computed as menstruation start minus menstruationOffset, which is the inverse
     * of the placement in the factory methods.
     */
    public BiologicalCycle(Menstruation menstruation, PhysicalValue duration, PredictionMethod predictionMethod) {
        this(menstruation.getStart().minus(getMenstruationOffset()), menstruation, duration, predictionMethod);
    }

    /**
     * Bit 2 of the mask replaces the duration with the featureMap fallback entry under -1, reached
     * through getFeatureForCycleLengthDefault with a null length. Bit 4 sets the method to
     * PredictionMethod.Menstruation.
     */
    public /* synthetic */ BiologicalCycle(Menstruation menstruation, PhysicalValue physicalValue, PredictionMethod predictionMethod, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(menstruation, (i & 2) != 0 ? Companion.getFeatureForCycleLengthDefault(Companion, null, 1, null) : physicalValue, (i & 4) != 0 ? PredictionMethod.Menstruation : predictionMethod);
    }

    static {
        // Each offset is a PhysicalValue made from two durations through PhysicalValue.FACTORY.of.
        // Mask 6 supplies only the first durationDefault argument, and mask 5 supplies only the
        // second.
        PhysicalValue.PhysicalValueFactory physicalValueFactory = PhysicalValue.FACTORY;
        PhysicalValue of = physicalValueFactory.of(Interpolation.durationDefault(13.48, 0.0, 0.0, 6, null), Interpolation.durationDefault(0.9949, 0.0, 0.0, 6, null));
        menstruationOffset = of;
        fshOffset = physicalValueFactory.of(Interpolation.durationDefault(5.72, 0.0, 0.0, 6, null), Interpolation.durationDefault(0.76, 0.0, 0.0, 6, null));
        lhPeakOffset = physicalValueFactory.of(Interpolation.durationDefault(0.0, 17.4, 0.0, 5, null), Interpolation.durationDefault(0.0, 6.14, 0.0, 5, null));
        lhRiseOffset = physicalValueFactory.of(Interpolation.durationDefault(0.0, 27.8, 0.0, 5, null), Interpolation.durationDefault(0.0, 12.5, 0.0, 5, null));
        ovulationToLhRise = physicalValueFactory.of(Interpolation.durationDefault(2.242, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.259, 0.0, 0.0, 6, null));
        // The keys are 20 through 40 plus -1. Any other key misses, and getFeatureForCycleLength
        // then falls back to the -1 entry.
        featureMap = MapsKt.mapOf(
                TuplesKt.to(20, physicalValueFactory.of(Interpolation.durationDefault(30.09, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.75, 0.0, 0.0, 6, null))),
                TuplesKt.to(21, physicalValueFactory.of(Interpolation.durationDefault(29.92, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.79, 0.0, 0.0, 6, null))),
                TuplesKt.to(22, physicalValueFactory.of(Interpolation.durationDefault(29.77, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.64, 0.0, 0.0, 6, null))),
                TuplesKt.to(23, physicalValueFactory.of(Interpolation.durationDefault(30.01, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.53, 0.0, 0.0, 6, null))),
                TuplesKt.to(24, physicalValueFactory.of(Interpolation.durationDefault(30.18, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.4, 0.0, 0.0, 6, null))),
                TuplesKt.to(25, physicalValueFactory.of(Interpolation.durationDefault(29.84, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.28, 0.0, 0.0, 6, null))),
                TuplesKt.to(26, physicalValueFactory.of(Interpolation.durationDefault(29.99, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.24, 0.0, 0.0, 6, null))),
                TuplesKt.to(27, physicalValueFactory.of(Interpolation.durationDefault(29.44, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.13, 0.0, 0.0, 6, null))),
                TuplesKt.to(28, physicalValueFactory.of(Interpolation.durationDefault(29.56, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.11, 0.0, 0.0, 6, null))),
                TuplesKt.to(29, physicalValueFactory.of(Interpolation.durationDefault(29.26, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.04, 0.0, 0.0, 6, null))),
                TuplesKt.to(30, physicalValueFactory.of(Interpolation.durationDefault(29.3, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.06, 0.0, 0.0, 6, null))),
                TuplesKt.to(31, physicalValueFactory.of(Interpolation.durationDefault(29.12, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.0, 0.0, 0.0, 6, null))),
                TuplesKt.to(32, physicalValueFactory.of(Interpolation.durationDefault(28.7, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.02, 0.0, 0.0, 6, null))),
                TuplesKt.to(33, physicalValueFactory.of(Interpolation.durationDefault(28.6, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.01, 0.0, 0.0, 6, null))),
                TuplesKt.to(34, physicalValueFactory.of(Interpolation.durationDefault(28.43, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.95, 0.0, 0.0, 6, null))),
                TuplesKt.to(35, physicalValueFactory.of(Interpolation.durationDefault(28.22, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.87, 0.0, 0.0, 6, null))),
                TuplesKt.to(36, physicalValueFactory.of(Interpolation.durationDefault(27.98, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.83, 0.0, 0.0, 6, null))),
                TuplesKt.to(37, physicalValueFactory.of(Interpolation.durationDefault(27.92, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.92, 0.0, 0.0, 6, null))),
                TuplesKt.to(38, physicalValueFactory.of(Interpolation.durationDefault(27.76, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.89, 0.0, 0.0, 6, null))),
                TuplesKt.to(39, physicalValueFactory.of(Interpolation.durationDefault(27.53, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.93, 0.0, 0.0, 6, null))),
                TuplesKt.to(40, physicalValueFactory.of(Interpolation.durationDefault(27.26, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.0, 0.0, 0.0, 6, null))),
                TuplesKt.to(-1, physicalValueFactory.of(Interpolation.durationDefault(28.63, 0.0, 0.0, 6, null), Interpolation.durationDefault(2.22, 0.0, 0.0, 6, null))));
    }

    /**
     * This returns a raw Map, so callers must cast the values, as getFeatureForCycleLength does.
     */
    public static final Map getFeatureMap() {
        return featureMap;
    }

    public static final PhysicalValue getFshOffset() {
        return fshOffset;
    }

    public static final PhysicalValue getLhPeakOffset() {
        return lhPeakOffset;
    }

    public static final PhysicalValue getLhRiseOffset() {
        return lhRiseOffset;
    }

    public static final PhysicalValue getMenstruationOffset() {
        return menstruationOffset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BiologicalCycle)) {
            return false;
        }
        BiologicalCycle biologicalCycle = (BiologicalCycle) obj;
        // Equality needs all four components to match, and the prediction method is compared by
        // identity because it is an enum.
        return Intrinsics.areEqual(getOvulation(), biologicalCycle.getOvulation()) && Intrinsics.areEqual(getMenstruation(), biologicalCycle.getMenstruation()) && Intrinsics.areEqual(getDuration(), biologicalCycle.getDuration()) && this.predictionMethod == biologicalCycle.predictionMethod;
    }

    @Override
    public int hashCode() {
        // The hash is built as the usual 31-multiplier chain over the same four fields that equals
        // compares, so equal cycles hash alike.
        return (((((getOvulation().hashCode() * 31) + getMenstruation().hashCode()) * 31) + getDuration().hashCode()) * 31) + this.predictionMethod.hashCode();
    }

    @Override
    public String toString() {
        Moment moment = getMenstruation().getStart().toNormal();
        Moment.Companion companion = Moment.companion;
        double daysOf = companion.daysOf(getMenstruation().getDuration());
        Moment moment2 = getOvulation().toNormal();
        double daysOf2 = companion.daysOf(getDuration());
        // The ovulation-offset shown is this whole-day count between menstruation start and
        // ovulation, as Moment.daysBetween computes it.
        int daysBetween = moment.daysBetween(moment2);

        return "BiologicalCycle: menstruation: " + moment + " (" + getMenstruation().getStart().getVariance() + ")" + ", menstruation-duration: " + daysOf + ", cycle-duration: " + daysOf2 + ", ovulation: " + moment2 + ", ovulation-offset: " + daysBetween + ", " + this.predictionMethod;
    }


    /**
     * Ovulation, not menstruation start, is exposed as the interval start that the JpegDecoder
     * helpers use.
     */
    @Override
    public PhysicalValue getStart() {
        return getOvulation();
    }

    public boolean precedes(JpegDecoder<BiologicalCycle> jpegDecoder) {
        return JpegDecoder.JpegDecoderHelper.precedes(this, jpegDecoder);
    }

    @Override
    public PhysicalValue getCentralDate() {
        return JpegDecoder.JpegDecoderHelper.getCentralDate(this);
    }

    public PhysicalValue getEarliestDate() {
        return JpegDecoder.JpegDecoderHelper.getEarliestDate(this);
    }

    @Override
    public PhysicalValue getDuration() {
        return this.duration;
    }

    @Override
    public int compareTo(AlignmentResult alignmentResult) {
        return JpegDecoder.JpegDecoderHelper.compareTo(this, alignmentResult);
    }

    @Override
    public boolean includes(double d, double d2) {
        return JpegDecoder.JpegDecoderHelper.includes(this, d, d2);
    }

    @Override
    public boolean overlaps(JpegDecoder<BiologicalCycle> jpegDecoder) {
        return JpegDecoder.JpegDecoderHelper.overlaps(this, jpegDecoder);
    }


    public Menstruation getMenstruation() {
        return this.menstruation;
    }


    @Override
    public PhysicalValue getOvulation() {
        return this.ovulation;
    }

    /**
     * The LH rise is placed before ovulation by ovulationToLhRise.
     */
    public PhysicalValue getLhRiseTime() {
        return getOvulation().minus(ovulationToLhRise);
    }

    public final PredictionMethod getPredictionMethod() {
        return this.predictionMethod;
    }


    /**
     * Only the mean of the duration is tested, not its spread.
     */
    public boolean isDurationValid() {
        return durationRange.contains(getDuration().getMean());
    }


    /**
     * The probability is the LH-rise distribution's mass over the window from today to today +
     * dailyProbability. It is zero if the duration is out of range or if isWithin(baseProbability,
     * today) fails for the LH rise time.
     */
    @Override
    public double lhRiseProbability(double today, double dailyProbability, double baseProbability) {
        if (!isDurationValid() || !getLhRiseTime().isWithin(baseProbability, today)) {
            return 0.0;
        }
        return getLhRiseTime().probabilityBetween(today, today + dailyProbability);
    }

    /**
     * This follows the same gating and window as lhRiseProbability, but uses the ovulation value
     * instead of the LH rise time.
     */
    @Override
    public double ovulationProbability(double today, double dailyProbability, double baseProbability) {
        if (!isDurationValid() || !getOvulation().isWithin(baseProbability, today)) {
            return 0.0;
        }
        return getOvulation().probabilityBetween(today, today + dailyProbability);
    }

    /**
     * The second argument only controls the inclusion test. The returned value is the
     * menstruation's probability at the first argument alone.
     */
    @Override
    public double menstruationProbability(double d, double d2) {
        if (!getMenstruation().includes(d, d2)) {
            return 0.0;
        }
        return getMenstruation().probabilityAt(d);
    }



    /**
     * The new cycle starts at this ovulation plus the duration and goes through the
     * start-and-duration constructor. Its method is therefore CycleLength whatever this cycle's
     * method was, and its ovulation is rederived from the new menstruation.
     */
    public BiologicalCycle withDuration(PhysicalValue physicalValue) {


        // A null argument steps by this cycle's own duration.
        if (physicalValue == null) {
            physicalValue = getDuration();
        }

        return new BiologicalCycle(getStart().plus(physicalValue), physicalValue);
    }

    /**
     * This mirrors withDuration but steps backwards, subtracting the duration from ovulation to
     * get the previous cycle's start.
     */
    public BiologicalCycle withDurationShift(PhysicalValue physicalValue) {
        if (physicalValue == null) {
            physicalValue = getDuration();
        }
        return new BiologicalCycle(getStart().minus(physicalValue), physicalValue);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


        public final PhysicalValue getFshOffset() {
            return BiologicalCycle.getFshOffset();
        }

        public final PhysicalValue getLhPeakOffset() {
            return BiologicalCycle.getLhPeakOffset();
        }

        public final PhysicalValue getLhRiseOffset() {
            return BiologicalCycle.getLhRiseOffset();
        }

        public final PhysicalValue getMenstruationOffset() {
            return BiologicalCycle.getMenstruationOffset();
        }


        public final PhysicalValue getFeatureForCycleLength(Integer num) {
            // A null length is looked up under the fallback key -1. For example, 28 hits its own
            // entry, while 45 misses and drops to the lookup below.
            PhysicalValue physicalValue = (PhysicalValue) BiologicalCycle.getFeatureMap().get(Integer.valueOf(num != null ? num.intValue() : -1));
            if (physicalValue != null) {
                return physicalValue;
            }
            Object obj = BiologicalCycle.getFeatureMap().get(-1);
            // This check cannot fail while featureMap keeps its -1 entry.
            Intrinsics.checkNotNull(obj);
            return (PhysicalValue) obj;
        }

        /**
         * The age-based default cycle length: the featureMap entry for the age in whole years of
         * someone born daysSinceBirth days before today, or the -1 entry when that is null.
         */
        public final PhysicalValue defaultFor(Integer daysSinceBirth) {
            if (daysSinceBirth == null) {
                return getFeatureForCycleLength(null);
            }
            LocalDate today = LocalDate.now();
            // The age in whole years is the number of years between today minus daysSinceBirth and
            // today, and it is used as the lookup key. For example, 10000 days gives 27 and so the
            // 27 entry. An age outside 20 to 40 misses the map and takes the -1 entry.
            return getFeatureForCycleLength(Years.yearsBetween(today.minusDays(daysSinceBirth.intValue()), today).getYears());
        }

        /**
         * Mask bit 1 drops the argument to null, which selects the fallback entry.
         */
        public static /* synthetic */ PhysicalValue getFeatureForCycleLengthDefault(Companion companion, Integer num, int i, Object obj) {
            if ((i & 1) != 0) {
                num = null;
            }
            return companion.getFeatureForCycleLength(num);
        }


        /**
         * Ovulation is the LH peak plus lhPeakOffset, and the menstruation starts
         * menstruationOffset after that with the default menstruation duration.
         */
        public final BiologicalCycle createLhPeakCycle(PhysicalValue lhPeak, PhysicalValue duration) {
            PhysicalValue plus = lhPeak.plus(getLhPeakOffset());
            return new BiologicalCycle(plus, new Menstruation(plus.plus(getMenstruationOffset()), null, 2, null), duration, PredictionMethod.LhPeak);
        }

        /**
         * This uses the same construction as createLhPeakCycle, with fshOffset and the FshFeature
         * method.
         */
        public final BiologicalCycle createFshCycle(PhysicalValue fshFeature, PhysicalValue duration) {
            PhysicalValue plus = fshFeature.plus(getFshOffset());
            return new BiologicalCycle(plus, new Menstruation(plus.plus(getMenstruationOffset()), null, 2, null), duration, PredictionMethod.FshFeature);
        }

        /**
         * This uses the same construction as createLhPeakCycle, with lhRiseOffset and the LhRise
         * method.
         */
        public final BiologicalCycle createLhRiseCycle(PhysicalValue lhRise, PhysicalValue duration) {
            PhysicalValue plus = lhRise.plus(getLhRiseOffset());
            return new BiologicalCycle(plus, new Menstruation(plus.plus(getMenstruationOffset()), null, 2, null), duration, PredictionMethod.LhRise);
        }
    }
}
