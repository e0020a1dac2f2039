/*
 * Base Error type for application failures, with a shared static factory whose create builds a
 * NoLastPeriodError.
 */
package app.errors;

public class AppError extends Error {

    public AppError(String message) {
        super(message);
    }

    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final NoLastPeriodError create() {
            return new NoLastPeriodError();
        }
    }
}
