/*
 * Sends log calls to Firebase Crashlytics as breadcrumb lines, records exceptions, and uses
 * logCrash to set the Crashlytics user id. It also holds a process-wide TaggedLogger in a static
 * field that the Companion methods forward to. Companion.init fills that field with a
 * CompositeLogger of a new CrashlyticsLogger and a ShipBookLogger, so one call reaches both
 * backends. Until init or setLogger runs, the Companion's forwarding methods drop their calls,
 * except that logError still writes to Android's Log.
 */
package logging;

import android.app.Application;
import android.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.model.Logger;

public final class CrashlyticsLogger implements TaggedLogger {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /** Kotlin callers reach the facade under this name (Kotlin reads `Companion` as the nested class). */
    public static final Companion companion = Companion;
    /**
     * This is null until init or setLogger runs, and it is shared by every caller in the process.
     */
    private static TaggedLogger logger;

    public static final TaggedLogger getLogger() {
        return logger;
    }

    /**
     * This replaces whatever is installed, including a logger built by init, and passing null
     * makes the Companion drop calls again.
     */
    public static final void setLogger(TaggedLogger taggedLogger) {
        CrashlyticsLogger.logger = taggedLogger;
    }

    /**
     * Fetches the FirebaseCrashlytics instance on each call instead of caching it, and fails the
     * not-null check if getInstance returns null.
     */
    private final FirebaseCrashlytics getCrashlytics() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Intrinsics.checkNotNullExpressionValue(crashlytics, "getInstance()");
        return crashlytics;
    }

    @Override
    public void debug(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        getCrashlytics().log(Intrinsics.stringPlus("E: ", msg));
    }

    @Override
    public void info(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        getCrashlytics().log(Intrinsics.stringPlus("W: ", msg));
    }

    @Override
    public void warn(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        getCrashlytics().log(msg);
    }

    /**
     * A null id is replaced by the empty string before it is passed to setUserId.
     */
    @Override
    public void logCrash(String id) {
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (id == null) {
            id = "";
        }
        crashlytics.setUserId(id);
    }

    /**
     * The message is logged only when it is non-null and non-blank, while the exception is
     * recorded in every case. For example, error(e, "  ") records only e.
     */
    @Override
    public void error(Throwable e, String message) {
        Intrinsics.checkNotNullParameter(e, "e");
        FirebaseCrashlytics crashlytics = getCrashlytics();
        if (message != null) {
            if (!StringsKt.isBlank(message)) {
                crashlytics.log(message);
            }
        }
        crashlytics.recordException(e);
    }

    @Override
    public void verbose(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        getCrashlytics().log(Intrinsics.stringPlus("D: ", message));
    }

    @Override
    public void logWarning(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        // This builds lines such as logWarning("Net", "slow") giving "W/Net: slow", and logInfo
        // does the same with the "I/" prefix.
        getCrashlytics().log("W/" + tag + ": " + msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        getCrashlytics().log("I/" + tag + ": " + msg);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TaggedLogger getLogger() {
            return CrashlyticsLogger.getLogger();
        }

        /**
         * Forwards to the installed logger when there is one, then always writes to Log.e. A null
         * whatHappened reaches the installed logger's error as null but reaches Log.e as the empty
         * string.
         */
        public final void logError(String tag, String whatHappened, Throwable e) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(e, "e");
            Logger logger = getLogger();
            if (logger != null) {
                logger.error(e, whatHappened);
            }
            Log.e(tag, whatHappened == null ? "" : whatHappened, e);
        }

        public final void logException(String tag, Throwable e) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(e, "e");
            // A null message means CrashlyticsLogger and ConsoleLogger add no message line, and
            // ShipBookLogger sends an empty message.
            logError(tag, (String) null, e);
        }

        /**
         * The composite is built only when no logger is installed, so repeated calls do nothing
         * and a logger set earlier through setLogger is kept. Building ShipBookLogger starts the
         * ShipBook SDK with the given id and key.
         */
        public final void init(Application app, String shipBookAppId, String shipBookAppKey) {
            Intrinsics.checkNotNullParameter(app, "app");
            Intrinsics.checkNotNullParameter(shipBookAppId, "shipBookAppId");
            Intrinsics.checkNotNullParameter(shipBookAppKey, "shipBookAppKey");
            if (getLogger() == null) {
                CrashlyticsLogger.setLogger(new CompositeLogger(new CrashlyticsLogger(), new ShipBookLogger(app, shipBookAppId, shipBookAppKey)));
            }
        }

        public final void logInfo(String tag, String msg) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(msg, "message");
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logInfo(tag, msg);
            }
        }

        /**
         * msg is forwarded as the id, which CrashlyticsLogger uses as the user id and
         * ShipBookLogger uses to register a user.
         */
        public final void logCrash(String msg) {
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logCrash(msg);
            }
        }

        public final void logWarning(String tag, String msg) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(msg, "message");
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logWarning(tag, msg);
            }
        }
    }
}
