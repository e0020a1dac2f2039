/*
 * Discards every log call, while keeping the same non-null parameter checks as the other loggers,
 * so passing a null where one is required still fails even though nothing is output.
 */
package logging;

import kotlin.jvm.internal.Intrinsics;
import app.model.Logger;

public final class NoOpLogger implements Logger {
    @Override
    public void debug(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public void info(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public void warn(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public void error(Throwable e, String message) {
        // The message of error may be null, so only e is checked.
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public void verbose(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
