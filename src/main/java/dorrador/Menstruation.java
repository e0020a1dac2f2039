/*
 * Holds a menstruation as a start and a duration, both PhysicalValues. Interval questions such as
 * ordering, central date, inclusion and point probability are delegated to
 * AlignmentResult.AlignmentResultHelper. BiologicalCycle builds these with the default duration
 * and first calls includes, then probabilityAt, when it computes menstruation probability.
 */
package dorrador;

import app.measure.AlignmentResult;
import app.measure.Interpolation;
import app.measure.PhysicalValue;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Data class that keeps the start of a menstruation and its duration
 */
public final class Menstruation implements AlignmentResult {


    public static final Companion Companion = new Companion(null);
    /**
     * Built with mask 6, so only the first durationDefault argument is supplied. It is substituted
     * whenever the synthetic constructor receives mask bit 2.
     */
    private static final PhysicalValue defaultDuration = PhysicalValue.FACTORY.of(Interpolation.durationDefault(4.88, 0.0, 0.0, 6, null), Interpolation.durationDefault(1.63, 0.0, 0.0, 6, null));


    private final PhysicalValue start;


    private final PhysicalValue duration;

    public Menstruation(PhysicalValue start, PhysicalValue duration) {
        this.start = start;
        this.duration = duration;
    }


    /**
     * Mask bit 2 ignores the second argument and uses defaultDuration, which is how
     * BiologicalCycle passes null with mask 2.
     */
    public /* synthetic */ Menstruation(PhysicalValue physicalValue, PhysicalValue physicalValue2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(physicalValue, (i & 2) != 0 ? defaultDuration : physicalValue2);
    }

    public static final PhysicalValue getDefaultDuration() {
        return defaultDuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Menstruation)) {
            return false;
        }
        Menstruation menstruation = (Menstruation) obj;
        return Intrinsics.areEqual(getStart(), menstruation.getStart()) && Intrinsics.areEqual(getDuration(), menstruation.getDuration());
    }

    @Override
    public int hashCode() {
        // Both fields are dereferenced here, so start and duration must be non-null even though
        // equals tolerates nulls.
        return (getStart().hashCode() * 31) + getDuration().hashCode();
    }

    @Override
    public String toString() {
        return "Menstruation(start=" + getStart() + ", duration=" + getDuration() + ")";
    }




    @Override
    public PhysicalValue getStart() {
        return this.start;
    }

    @Override
    public PhysicalValue getCentralDate() {
        return AlignmentResult.AlignmentResultHelper.getCentralDate(this);
    }

    @Override
    public PhysicalValue getDuration() {
        return this.duration;
    }

    @Override
    public int compareTo(AlignmentResult alignmentResult) {
        return AlignmentResult.AlignmentResultHelper.compareTo(this, alignmentResult);
    }

    /**
     * The helper computes the probability at a single point from this start and duration.
     */
    public double probabilityAt(double d) {
        return AlignmentResult.AlignmentResultHelper.probabilityAt(this, d);
    }

    /**
     * This inclusion test gates probabilityAt in BiologicalCycle.menstruationProbability.
     */
    @Override
    public boolean includes(double d, double d2) {
        return AlignmentResult.AlignmentResultHelper.includes(this, d, d2);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final PhysicalValue getDefaultDuration() {
            return Menstruation.getDefaultDuration();
        }
    }
}
