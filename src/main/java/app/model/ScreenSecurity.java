/*
 * Sets or clears window flag 8192 on an Activity according to the isSecureWindow value in
 * AppSettings. applyIfEnabled looks that value up through the application context and passes it to
 * setSecureFlag, which returns the state it applied.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

public final class ScreenSecurity {
    public static final ScreenSecurity.Companion companion = new ScreenSecurity.Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final boolean applyIfEnabled(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AppSettings.Companion settingsCompanion = AppSettings.Companion;
            Context context = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(context, "activity.applicationContext");
            return setSecureFlag(activity, settingsCompanion.getInstance(context).isSecureWindow());
        }

        public final boolean setSecureFlag(Activity activity, boolean enabled) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Window window = activity.getWindow();
            if (enabled) {
                // The mask equals the flag, so only this bit changes and all other window flags
                // keep their values.
                window.setFlags(8192, 8192);
                return true;
            } else {
                // Clears only this bit and leaves the other window flags as they are.
                window.clearFlags(8192);
                return false;
            }
        }
    }
}
