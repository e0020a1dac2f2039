/*
 * Checks that changes made in the settings screen's preference dialogs and switch are stored in
 * AppSettings and reported to a listener, and that the link preferences start their activities.
 * The open helper clicks a preference and returns the dialog it shows, and the ok helper confirms
 * one. Both helpers idle the main looper so that posted fragment and dialog work finishes before
 * the next step.
 */
package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.ReminderType;
import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.preferences.PreferenceScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    /** Clicks the preference and returns the picker of the dialog it opens. */
    private AlertDialog open(String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        Preference preference = fragment.findPreference(key);
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through its DialogFragment's tag, which only resolves once the idle
        // above has let the fragment transaction run.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PearlPreferenceDialog")).getDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangedOnTheScreenReachAppSettingsAndItsListeners() throws Exception {
        // Clearing the singleton before the activity starts makes the screen and this test share
        // one fresh AppSettings, rather than one kept from another test.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppSettings settings = AppSettings.Companion.getInstance(activity);
        // The recorder is added only after the screen is built, so it logs just the changes made
        // by the steps below.
        PreferenceScreenTest.Recorder recorder = new PreferenceScreenTest.Recorder();
        settings.addListener(recorder);

        AlertDialog time = open("time_testing");
        TimePicker picker = time.findViewById(R.id.edit);
        picker.setHour(7);
        picker.setMinute(45);
        ok(time);
        assertEquals(7, settings.getTestingTime().getHour());
        assertEquals(45, settings.getTestingTime().getMinute());
        assertTrue(recorder.events.toString(), recorder.events.contains("schedule " + ReminderType.Measurement + " 7:45"));

        AlertDialog date = open("dateofbirth");
        ((DatePicker) date.findViewById(R.id.edit)).updateDate(1991, 5, 15);
        ok(date);
        assertEquals(new CalendarDate(1991, 6, 15), settings.getDateOfBirth());
        assertTrue(recorder.events.contains("record 1991-06-15"));

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        fragment.findPreference("android_app_secure_window").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isSecureWindow());
        assertTrue(recorder.events.contains("switch true"));
        // Turning the switch on must also set FLAG_SECURE on this activity's window, not only
        // store the setting.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        settings.removeListener(recorder);

        // the links open the licence list and the promotions
        fragment.findPreference("android_app_opensource_licenses").performClick();
        // getNextStartedActivity hands back started intents one at a time in order, so each click
        // is checked against its own intent.
        assertEquals(OpenSourceLicensesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fragment.findPreference("android_app_promotions").performClick();
        assertEquals(PromotionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
