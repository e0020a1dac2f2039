/*
 * Model error that reports a mismatch between the expected and the actual measurement type.
 */
package measurement.errors;

import kotlin.jvm.internal.Intrinsics;

import app.measure.MeasurementType;
import app.measure.ModelError;

public final class InvalidMeasurementTypeException extends ModelError {
    /**
     * The expected type comes first and the found type second; describe runs before the superclass
     * constructor and throws if either is null.
     */
    public InvalidMeasurementTypeException(MeasurementType type, MeasurementType type2) {
      super(describe(type, type2));
    }

    private static String describe(MeasurementType expectedType, MeasurementType currentType) {
      Intrinsics.checkNotNullParameter(expectedType, "expectedType");
      Intrinsics.checkNotNullParameter(currentType, "currentType");

      return "Invalid measurement type used, expected: " + expectedType + ", while found: " + currentType;
    }
}
