/*
 * Stand-in for the ShipBook SDK's log entry point (see ShipBook): messages go to the platform log.
 */
package io.shipbook.shipbooksdk;

import io.shipbook.shipbooksdk.Models.Severity;

public final class Log {
    private Log() {
    }

    public static void message(String tag, String msg, Severity severity, Throwable throwable) {
        String t = tag == null ? "ShipBook" : tag;
        switch (severity) {
            case Error:
                android.util.Log.e(t, msg, throwable);
                break;
            case Warning:
                android.util.Log.w(t, msg, throwable);
                break;
            case Info:
                android.util.Log.i(t, msg, throwable);
                break;
            default:
                android.util.Log.d(t, msg, throwable);
        }
    }
}
