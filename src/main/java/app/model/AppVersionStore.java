/*
 * Writes the version last shown to the user into the default shared preferences. Instances come
 * only from the companion, which always binds them to the application context.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the app version last shown to the user.
 */
public final class AppVersionStore {
    public static final Companion companion = new Companion();
    private final SharedPreferences prefs;

    private AppVersionStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setVersion(String version) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure.
        prefs.edit().putString("std.appVersion", version).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public AppVersionStore get(Context context) {
            return new AppVersionStore(context.getApplicationContext());
        }
    }
}
