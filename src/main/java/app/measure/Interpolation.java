package app.measure;

/**
 * Numeric helpers of the prediction code. Times are in seconds.
 */
public final class Interpolation {
    private Interpolation() {
    }

    public static double toDouble(long value) {
        return (double) value;
    }

    /** Days, hours and minutes as seconds. */
    public static double duration(double days, double hours, double minutes) {
        return ((days * 24.0 + hours) * 60.0 + minutes) * 60.0;
    }

    public static double duration(double days) {
        return duration(days, 0.0, 0.0);
    }

    /** Bits 1, 2 and 4 of mask leave days, hours and minutes at 0. */
    public static double durationDefault(double days, double hours, double minutes, int mask, Object marker) {
        return duration((mask & 1) != 0 ? 0.0 : days, (mask & 2) != 0 ? 0.0 : hours, (mask & 4) != 0 ? 0.0 : minutes);
    }

    /** A whole number of days as seconds. */
    public static double interpolate(int days) {
        return duration(days);
    }
}
