/*
 * Model error that states how many consecutive FSH measurements are required.
 */
package measurement.errors;

import app.measure.ModelError;

public final class NotEnoughFshException extends ModelError {
    public NotEnoughFshException(int i) {
      super("Not enough consecutive FSH measurements (needed: " + i + ')');
    }
}
