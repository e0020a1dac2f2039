package logging;

import app.support.h_2;
import app.model.Logger2;

/**
 * Discards all output. The h_2.f calls match those in the other loggers, so argument handling is
 * the same whichever logger is used.
 */
public final class NoOpLogger implements Logger2 {
    @Override
    public void debug(String message) {
        h_2.f(message, "message");
    }

    @Override
    public void info(String message) {
        h_2.f(message, "message");
    }

    @Override
    public void warn(String message) {
        h_2.f(message, "message");
    }

    @Override
    public void error(Throwable e, String message) {
        h_2.f(e, "e");
    }

    @Override
    public void verbose(String message) {
        h_2.f(message, "message");
    }
}
