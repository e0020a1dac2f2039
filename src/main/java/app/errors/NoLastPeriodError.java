/*
 * Error with a fixed message for when no last-menstruation date exists.
 */
package app.errors;

public final class NoLastPeriodError extends AppError {
    public NoLastPeriodError() {
        super("No last-menstruation date found");
    }
}
