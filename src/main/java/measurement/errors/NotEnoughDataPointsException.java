/*
 * Model error for too few data points.
 */
package measurement.errors;

import app.measure.ModelError;

public final class NotEnoughDataPointsException extends ModelError {
    /**
     * The argument order is found, then needed: (2, 5) reads "needed: 5, found: 2".
     */
    public NotEnoughDataPointsException(int number, int i2) {
      super("Not enough data points (needed: " + i2 + ", found: " + number + ')');
    }
}
