package errors;

/**
 * A strip definition that cannot serve a capture, such as a missing calibration or conversion.
 */
public final class CaptureException extends RuntimeException {
    public static final Companion Companion = new Companion();

    public CaptureException(String message) {
        super(message);
    }

    public static final class Companion {
        private Companion() {
        }

        public final CaptureException create(String message) {
            return new CaptureException(message);
        }
    }
}
