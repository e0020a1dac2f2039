package logging;

import android.app.Application;
import app.support.h_2;
import n9.s_2;

public final class ShipBookLogger implements TaggedLogger {
    /**
     * Starts as null, so a first logCrash(null) does nothing.
     */
    private String appId;

    public ShipBookLogger(Application app, String appId, String appKey) {
        h_2.f(app, "app");
        h_2.f(appId, "appId");
        h_2.f(appKey, "appKey");
        k9.h_2.a_2.e(k9.h_2.a, app, appId, appKey, null, null, 24, null);
    }

    private final void log(String tag, s_2 severity, String msg, Throwable e) {
        k9.e_2.a_2.b(k9.e_2.a, tag, msg, severity, e, null, null, null, null, 240, null);
    }

    @Override
    public void debug(String msg) {
        h_2.f(msg, "message");
        // Untagged messages pass a null tag.
        log((String) null, s_2.Error, msg, (Throwable) null);
    }

    @Override
    public void info(String msg) {
        h_2.f(msg, "message");
        log((String) null, s_2.Warning, msg, (Throwable) null);
    }

    @Override
    public void warn(String msg) {
        h_2.f(msg, "message");
        log((String) null, s_2.Info, msg, (Throwable) null);
    }

    @Override
    public void logCrash(String id) {
        // A null id ends the current session only if one is active; repeating the current id is a
        // no-op.
        if (id == null) {
            if (this.appId != null) {
                this.appId = null;
                k9.h_2.a.a();
            }
        } else if (!h_2.b(id, this.appId)) {
            this.appId = id;
            k9.h_2.a_2.c(k9.h_2.a, id, null, null, null, null, null, 62, null);
            // Goes through warn(), which logs at s_2.Info severity.
            warn("Started application");
        }
    }

    @Override
    public void error(Throwable e, String msg) {
        h_2.f(e, "e");
        // A null message is replaced with "".
        log((String) null, s_2.Error, msg == null ? "" : msg, e);
    }

    @Override
    public void verbose(String msg) {
        h_2.f(msg, "message");
        log((String) null, s_2.Debug, msg, (Throwable) null);
    }

    @Override
    public void logWarning(String tag, String msg) {
        h_2.f(tag, "tag");
        h_2.f(msg, "message");
        log(tag, s_2.Warning, msg, (Throwable) null);
    }

    @Override
    public void logInfo(String tag, String msg) {
        h_2.f(tag, "tag");
        h_2.f(msg, "message");
        log(tag, s_2.Info, msg, (Throwable) null);
    }
}
