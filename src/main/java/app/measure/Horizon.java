/*
 * Three named durations in seconds: six hours, one day, and a plain 6.
 */
package app.measure;

public enum Horizon {

    Internal(60.0 * 60.0 * 6.0), External(24.0 * 60.0 * 60.0), Sigma(6);

    private final double seconds;

    Horizon(double seconds) {
        this.seconds = seconds;
    }

    public final double getSeconds() {
        return seconds;
    }
}
