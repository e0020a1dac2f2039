package app.measure;

/**
 * Result of a least-squares line fit: slope per second and coefficient of determination.
 */
public final class Regression {
    private final double slope;
    private final double rSquared;

    public Regression(double slope, double rSquared) {
        this.slope = slope;
        this.rSquared = rSquared;
    }

    public double getSlope() {
        return slope;
    }

    public double getRSquared() {
        return rSquared;
    }
}
