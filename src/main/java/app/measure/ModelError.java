/*
 * An Error subtype carrying a required message, plus a static factory that builds the measurement
 * error objects from counts. Each factory method only constructs and returns its object. None of
 * them throws, so a caller must throw the result itself.
 */
package app.measure;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import measurement.errors.InvalidCyclesException;
import measurement.errors.NotEnoughDataPointsException;
import measurement.errors.NotEnoughFshException;
import measurement.errors.NotEnoughLhException;
import measurement.errors.NotEnoughValidCyclesException;

public class ModelError extends Error {
    public static final DistributionFactory FACTORY = new DistributionFactory(null);

    public ModelError(String message) {
        super(message);
        // This check runs after super has already taken the message, so a null message fails here
        // rather than in Error.
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public static final class DistributionFactory {
        private DistributionFactory() {
        }

        public /* synthetic */ DistributionFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Forwards the actual count and the required minimum unchanged.
         */
        public final NotEnoughDataPointsException ofPair(int count, int minimum) {
            return new NotEnoughDataPointsException(count, minimum);
        }

        public final NotEnoughFshException ofCount(int count) {
            return new NotEnoughFshException(count);
        }

        public final NotEnoughLhException ofRange(int count) {
            return new NotEnoughLhException(count);
        }

        public final InvalidCyclesException ofSize(int size) {
            return new InvalidCyclesException(size);
        }

        /**
         * Takes the same pair as ofPair, the count found and the minimum needed, but builds the
         * valid-cycles error instead.
         */
        public final NotEnoughValidCyclesException ofRange2(int count, int minimum) {
            return new NotEnoughValidCyclesException(count, minimum);
        }
    }


}
