package logging;

import android.app.Application;
import android.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.support.f_2;
import app.support.h_2;
import ka.g_2;
import app.model.Logger2;

/**
 * A static logger holder with a Companion facade; every Companion call that goes through it does
 * nothing until init() has installed a logger.
 */
public final class CrashlyticsLogger implements TaggedLogger {
    public static final Companion Companion = new Companion((f_2) null);
    private static TaggedLogger logger;

    public static final TaggedLogger getLogger() {
        return logger;
    }

    public static final void setLogger(TaggedLogger taggedLogger) {
        CrashlyticsLogger.logger = taggedLogger;
    }

    private final FirebaseCrashlytics getCrashlytics() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        h_2.e(crashlytics, "getInstance()");
        return crashlytics;
    }

    @Override
    public void debug(String msg) {
        h_2.f(msg, "message");
        getCrashlytics().log(h_2.l("E: ", msg));
    }

    @Override
    public void info(String msg) {
        h_2.f(msg, "message");
        getCrashlytics().log(h_2.l("W: ", msg));
    }

    @Override
    public void warn(String msg) {
        h_2.f(msg, "message");
        getCrashlytics().log(msg);
    }

    @Override
    public void logCrash(String id) {
        FirebaseCrashlytics crashlytics = getCrashlytics();
        // Null is mapped to "" before it is passed to setUserId.
        if (id == null) {
            id = "";
        }
        crashlytics.setUserId(id);
    }

    @Override
    public void error(Throwable e, String message) {
        h_2.f(e, "e");
        FirebaseCrashlytics crashlytics = getCrashlytics();
        // The message is logged before recordException so that it comes before the exception in
        // the Crashlytics log.
        if (message != null) {
            if (!g_2.n(message)) {
                crashlytics.log(message);
            }
        }
        crashlytics.recordException(e);
    }

    @Override
    public void verbose(String message) {
        h_2.f(message, "message");
        getCrashlytics().log(h_2.l("D: ", message));
    }

    @Override
    public void logWarning(String tag, String msg) {
        h_2.f(tag, "tag");
        h_2.f(msg, "message");
        getCrashlytics().log("W/" + tag + ": " + msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        h_2.f(tag, "tag");
        h_2.f(msg, "message");
        getCrashlytics().log("I/" + tag + ": " + msg);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Callers pass null; the marker only selects this constructor.
         */
        public Companion(f_2 marker) {
            this();
        }

        public final TaggedLogger getLogger() {
            return CrashlyticsLogger.getLogger();
        }

        public final void logError(String tag, String whatHappened, Throwable e) {
            h_2.f(tag, "tag");
            h_2.f(e, "e");
            Logger2 logger = getLogger();
            if (logger != null) {
                logger.error(e, whatHappened);
            }
            // Written to the platform log even when no logger is installed; a null message becomes
            // "".
            Log.e(tag, whatHappened == null ? "" : whatHappened, e);
        }

        public final void logException(String tag, Throwable e) {
            h_2.f(tag, "tag");
            h_2.f(e, "e");
            logError(tag, (String) null, e);
        }

        public final void init(Application app, String shipBookAppId, String shipBookAppKey) {
            h_2.f(app, "app");
            h_2.f(shipBookAppId, "shipBookAppId");
            h_2.f(shipBookAppKey, "shipBookAppKey");
            // Only the first call installs a logger; later calls are ignored, even with different
            // ids.
            if (getLogger() == null) {
                CrashlyticsLogger.setLogger(new CompositeLogger(new CrashlyticsLogger(), new ShipBookLogger(app, shipBookAppId, shipBookAppKey)));
            }
        }

        public final void logInfo(String tag, String msg) {
            h_2.f(tag, "tag");
            h_2.f(msg, "message");
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logInfo(tag, msg);
            }
        }

        public final void logCrash(String msg) {
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logCrash(msg);
            }
        }

        public final void logWarning(String tag, String msg) {
            h_2.f(tag, "tag");
            h_2.f(msg, "message");
            TaggedLogger logger = getLogger();
            if (logger != null) {
                logger.logWarning(tag, msg);
            }
        }
    }
}
