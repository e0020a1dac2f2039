/*
 * Model error that states how many consecutive LH measurements are required.
 */
package measurement.errors;

import app.measure.ModelError;

public final class NotEnoughLhException extends ModelError {
    public NotEnoughLhException(int i) {
      super("Not enough consecutive LH measurements (needed: " + i + ')');
    }
}
