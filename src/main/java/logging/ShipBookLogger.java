/*
 * Sends log calls to the ShipBook SDK through Log.message, choosing a Severity for each method.
 * Only logWarning and logInfo pass a tag, and the untagged calls pass null. logCrash tracks the
 * registered ShipBook user in appId and registers or logs out only when that id changes.
 */
package logging;

import android.app.Application;
import kotlin.jvm.internal.Intrinsics;
import io.shipbook.shipbooksdk.Log;
import io.shipbook.shipbooksdk.Models.Severity;
import io.shipbook.shipbooksdk.ShipBook;

public final class ShipBookLogger implements TaggedLogger {
    /**
     * This is the id last passed to ShipBook.registerUser, or null when no user is registered. It
     * is not set by the constructor, so it starts null.
     */
    private String appId;

    public ShipBookLogger(Application app, String appId, String appKey) {
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        // Constructing an instance starts the SDK, so creating one has side effects beyond this
        // object.
        ShipBook.start(app, appId, appKey);
    }

    private final void log(String tag, Severity severity, String msg, Throwable e) {
        Log.message(tag, msg, severity, e);
    }

    @Override
    public void debug(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        log((String) null, Severity.Error, msg, (Throwable) null);
    }

    @Override
    public void info(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        log((String) null, Severity.Warning, msg, (Throwable) null);
    }

    @Override
    public void warn(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        log((String) null, Severity.Info, msg, (Throwable) null);
    }

    /**
     * For example, logCrash("a") registers "a" and logs a line, a second logCrash("a") does
     * nothing, logCrash(null) logs out, and a second logCrash(null) does nothing.
     */
    @Override
    public void logCrash(String id) {
        if (id == null) {
            if (this.appId != null) {
                this.appId = null;
                ShipBook.logout();
            }
        } else if (!Intrinsics.areEqual(id, this.appId)) {
            this.appId = id;
            ShipBook.registerUser(id);
            // Goes through warn(), which logs at Severity.Info severity.
            warn("Started application");
        }
    }

    @Override
    public void error(Throwable e, String msg) {
        Intrinsics.checkNotNullParameter(e, "e");
        // A null msg is sent as the empty string, together with the exception.
        log((String) null, Severity.Error, msg == null ? "" : msg, e);
    }

    @Override
    public void verbose(String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        log((String) null, Severity.Debug, msg, (Throwable) null);
    }

    @Override
    public void logWarning(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        log(tag, Severity.Warning, msg, (Throwable) null);
    }

    @Override
    public void logInfo(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        log(tag, Severity.Info, msg, (Throwable) null);
    }
}
