/*
 * Model error that reports the cycle count found; for example, 3 gives "Invalid cycles (found:
 * 3)".
 */
package measurement.errors;

import app.measure.ModelError;

public final class InvalidCyclesException extends ModelError {
    public InvalidCyclesException(int i) {
      super("Invalid cycles (found: " + i + ')');
    }
}
