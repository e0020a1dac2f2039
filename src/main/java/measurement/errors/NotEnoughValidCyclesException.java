/*
 * Model error for too few valid cycles.
 */
package measurement.errors;

import app.measure.ModelError;

public final class NotEnoughValidCyclesException extends ModelError {
    /**
     * The argument order is found, then needed: (1, 3) reads "needed: 3, found: 1".
     */
    public NotEnoughValidCyclesException(int number, int i2) {
      super("Not enough valid cycles (needed: " + i2 + ", found: " + number + ')');
    }
}
