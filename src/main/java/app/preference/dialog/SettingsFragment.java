/*
 * Builds the settings screen from the preferences XML and attaches intents, click handlers and
 * custom dialogs to individual entries by key. onCreatePreferences sets up the system-settings,
 * licenses, promotions, rating and secure-window entries. It also removes three camera entries
 * unless the app settings report dev mode. onDisplayPreferenceDialog catches time and date
 * preferences and shows TimePreferenceDialog or DatePreferenceDialog under a shared tag, and
 * passes every other type to the library dialog. Each lookup by key allows the preference to be
 * missing and then skips its setup.
 */
package app.preference.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import app.model.AppSettings;
import app.model.ScreenSecurity;
import app.notify.AppLinks;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.activities.OpenSourceLicensesActivity;
import com.evvazo.pearl.ui.preferences.DatePreference;
import com.evvazo.pearl.ui.preferences.TimeCheckBoxPreference;
import com.evvazo.pearl.ui.preferences.TimePreference;

public final class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Shared static holder; onCreatePreferences uses it to build the open-source licenses intent.
     */
    public static final SettingsFragment.Companion companion = new SettingsFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);

    /**
     * Removes the preference with the given key from its parent group when condition is false;
     * when condition is true nothing is touched. Returns true only if condition was false and the
     * key was found. Example: dev mode off and the key present removes that row and returns true;
     * a missing key returns false.
     */
    private final boolean hidePreferenceUnless(boolean condition, String key) {
        if (condition) {
            return false;
        } else {
            Preference parent = this.findPreference((CharSequence) key);
            if (parent != null) {
                PreferenceGroup parentGroup = parent.getParent();
                if (parentGroup != null) {
                    parentGroup.removePreference(parent);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        FragmentManager manager = this.getParentFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "parentFragmentManager");
        // A fragment already registered under the dialog tag means one is showing, so a second
        // request, such as a quick double tap, is ignored rather than stacking dialogs.
        if (manager.findFragmentByTag("PearlPreferenceDialog") != null) {
            return;
        }

        PreferenceDialogFragmentCompat dialog = null;

        // TimeCheckBoxPreference is tested before TimePreference, so an instance that would pass
        // both tests still gets the variant with the action button enabled.
        if (preference instanceof TimeCheckBoxPreference) {
            TimePreferenceDialog.Companion companion = TimePreferenceDialog.companion;
            String key = ((TimeCheckBoxPreference)preference).getKey();
            Intrinsics.checkNotNullExpressionValue(key, "preference.key");
            dialog = companion.newInstance(key, true);
        } else if (preference instanceof TimePreference) {
            TimePreferenceDialog.Companion companion = TimePreferenceDialog.companion;
            String key = ((TimePreference)preference).getKey();
            Intrinsics.checkNotNullExpressionValue(key, "preference.key");
            dialog = companion.newInstance(key, false);
        } else if (preference instanceof DatePreference) {
            DatePreferenceDialog.Companion companion = DatePreferenceDialog.Companion;
            String key = ((DatePreference)preference).getKey();
            Intrinsics.checkNotNullExpressionValue(key, "preference.key");
            dialog = companion.newInstance(key);
        }

        if (dialog != null) {
            // The target fragment lets the dialog look its preference up again by key through this
            // fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(manager, "PearlPreferenceDialog");
        } else {
            // Only preferences this fragment does not recognise reach the default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated before any findPreference call below; otherwise every
        // lookup returns null and nothing is set up.
        this.addPreferencesFromResource(R.xml.preferences);

        Context ctx = this.requireContext();

        // A preference with an intent launches it on click without needing a listener.
        Intent intent = AppLinks.Companion.notificationSettingsIntent(ctx);
        Preference notificationPreference = this.findPreference((CharSequence)"android_app_notification_settings");
        if (notificationPreference != null) {
            notificationPreference.setIntent(intent);
        }

        Intent appSettingsIntent = AppLinks.Companion.appDetailsSettingsIntent(ctx);
        Preference appSettingsPreference = this.findPreference((CharSequence)"android_app_permissions_settings");
        if (appSettingsPreference != null) {
            appSettingsPreference.setIntent(appSettingsIntent);
        }

        Preference promoPreference = this.findPreference((CharSequence)"android_app_promotions");
        if (promoPreference != null) {
            // The listener keeps ctx from this call; returning true marks the click as handled.
            promoPreference.setOnPreferenceClickListener((preference) -> {
                return openPromotions(this, ctx, preference);
            });
        }

        Intent licensesIntent = companion.getLicensesIntent(ctx);
        Preference licensesPreference = this.findPreference((CharSequence)"android_app_opensource_licenses");
        if (licensesPreference != null) {
            licensesPreference.setIntent(licensesIntent);
        }

        Preference ratingPreference = this.findPreference((CharSequence)"android_app_rating");
        if (ratingPreference != null) {
            ratingPreference.setOnPreferenceClickListener((preference) -> {
                return openRating(this, ctx, preference);
            });
        }

        // A preference with this key that is not a SwitchPreference would fail this cast with
        // ClassCastException.
        final SwitchPreference secureWindowPreference = (SwitchPreference)this.findPreference((CharSequence)"android_app_secure_window");
        if (secureWindowPreference != null) {
            secureWindowPreference.setOnPreferenceClickListener((preference) -> {
                return toggleSecureWindow(this, secureWindowPreference, preference);
            });
        }

        AppSettings.Companion settingsCompanion = AppSettings.Companion;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        AppSettings settings = settingsCompanion.getInstance(activity);
        // All three camera rows are removed when dev mode is off. The return values are ignored
        // because a missing key needs no handling.
        hidePreferenceUnless(settings.isDevMode(), "ui_camera_module");
        hidePreferenceUnless(settings.isDevMode(), "ui_camera_torch");
        hidePreferenceUnless(settings.isDevMode(), "ui_camera_flash");
    }

    private static final boolean openPromotions(SettingsFragment this$0, Context $ctx, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($ctx, "$ctx");

        // Returns true so that no further click handling runs after the promotions screen is
        // started.
        this$0.startActivity(AppLinks.Companion.promotionsIntent($ctx));

        return true;
    }

    private static final boolean openRating(SettingsFragment this$0, Context $ctx, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($ctx, "$ctx");

        // Tries the market intent first; if no activity can handle it, the web store intent is
        // started instead.
        try {
            this$0.startActivity(AppLinks.Companion.marketIntent($ctx));
        } catch (ActivityNotFoundException error) {
            this$0.startActivity(AppLinks.Companion.webStoreIntent($ctx));
        }

        return true;
    }

    private static final boolean toggleSecureWindow(SettingsFragment this$0, SwitchPreference $securePref, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ScreenSecurity.Companion screenSecurity = ScreenSecurity.companion;
        FragmentActivity activity = this$0.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The library toggles the switch before calling the click listener, so isChecked() is the
        // new state passed to setSecureFlag; its result becomes the listener's handled flag.
        return screenSecurity.setSecureFlag(activity, $securePref.isChecked());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Explicit intent for the in-app licenses screen.
         */
        private final Intent getLicensesIntent(Context ctx) {
            return new Intent(ctx, OpenSourceLicensesActivity.class);
        }
    }
}
