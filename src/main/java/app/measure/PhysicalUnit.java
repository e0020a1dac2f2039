package app.measure;

/**
 * Spreads (standard deviations) of the measured quantities.
 */
public final class PhysicalUnit {
    private PhysicalUnit() {
    }

    /** Durations are counted in whole days: half a day either way, in seconds. */
    public static double duration() {
        return Interpolation.duration(0.0, 12.0, 0.0);
    }

    /** Intercourse is recorded as a plain yes or no. */
    public static double sexualActivity() {
        return 0.0;
    }
}
