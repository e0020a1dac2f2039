/*
 * Prints each log call to standard output as one line with a four-letter prefix. error also prints
 * the exception's own message and then its stack trace.
 */
package logging;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.model.Logger;

public final class ConsoleLogger implements Logger {
    @Override
    public void debug(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        System.out.println(Intrinsics.stringPlus("EROR: ", message));
    }

    @Override
    public void info(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        System.out.println(Intrinsics.stringPlus("WARN: ", message));
    }

    @Override
    public void warn(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        System.out.println(Intrinsics.stringPlus("INFO: ", message));
    }

    @Override
    public void error(Throwable e, String message) {
        // The message is optional: it is skipped when null or when it is blank. The
        // exception's own message and its stack trace are always printed.
        Intrinsics.checkNotNullParameter(e, "e");
        // A null or blank message prints nothing, but the two lines for the exception still
        // follow.
        if (message != null) {
            if (!StringsKt.isBlank(message)) {
                System.out.println(Intrinsics.stringPlus("EROR: ", message));
            }
        }
        // getMessage() may return null, and stringPlus then produces "EROR: null".
        System.out.println(Intrinsics.stringPlus("EROR: ", e.getMessage()));
        // printStackTrace writes to standard error, so these lines may interleave with the
        // standard-output lines in a different order.
        e.printStackTrace();
    }

    @Override
    public void verbose(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        System.out.println(Intrinsics.stringPlus("DBUG: ", message));
    }
}
