package app.measure;

/**
 * Numeric helpers of the prediction code.
 */
public final class Interpolation {
    private Interpolation() {
    }

    public static double toDouble(long value) {
        return (double) value;
    }
}
