/*
 * Tests the AppSettings singleton: writes to shared preferences must reach registered listeners,
 * and wizard data must be saved together with its reminder defaults. Before each test the
 * singleton is cleared by reflection, so getInstance builds it from the current application's
 * preferences. Recorder turns each callback into a string, so the test can check callbacks by
 * membership in a list.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reaches a settings listener. */
    static final class Recorder implements Listener {
        /**
         * One string per callback, in the order the callbacks arrive.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onDataChanged(AppSettings s, String value) { events.add("data " + value); }
        @Override public void onRecordChanged(AppSettings s, CalendarDate date) { events.add("record " + date); }
        /**
         * Schedule events record the reminder type and time as hour:minute.
         */
        @Override public void onScheduleChanged(AppSettings s, ReminderType type, AlarmTime time) { events.add("schedule " + type + " " + time.getHour() + ":" + time.getMinute()); }
        @Override public void onSwitchChanged(AppSettings s, boolean value) { events.add("switch " + value); }
        @Override public void onFlagChanged(AppSettings s, boolean value) { events.add("flag " + value); }
        @Override public void onValueChanged(AppSettings s, String value) { events.add("value " + value); }
        @Override public void onNameChanged(AppSettings s, String value) { events.add("name " + value); }
    }

    @org.junit.Before
    public void forgetTheLastTestsSettings() throws Exception {
        // AppSettings is a process-wide singleton; each Robolectric test has an application of its own.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the field makes the next getInstance create a new instance.
        instance.set(null, null);
    }

    @Test
    public void writtenSettingsReachTheListeners() {
        AppSettings settings = AppSettings.Companion.getInstance(context);
        Recorder recorder = new Recorder();
        settings.addListener(recorder);

        // The preferences are written directly, not through AppSettings, so the change has to
        // reach AppSettings through its own preference listening.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("time_testing", AlarmTime.companion.encode(7, 30, true))
                .putBoolean("android_app_secure_window", true).commit();
        settings.setUserToken("abc");
        // Idling the main looper runs any listener calls that were posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The time_testing key is reported as the Measurement reminder at 7:30.
        assertTrue(recorder.events.toString(), recorder.events.contains("schedule " + ReminderType.Measurement + " 7:30"));
        // The secure-window key is reported as a switch change.
        assertTrue(recorder.events.contains("switch true"));
        assertTrue(recorder.events.contains("name abc"));
        // The armed flag in the encoded time turns testing on.
        assertTrue(settings.isTestingEnabled());
        settings.removeListener(recorder);
    }

    @Test
    public void wizardDataIsSavedWithItsReminderTimes() {
        AppSettings settings = AppSettings.Companion.getInstance(context);
        WizardModel model = new WizardModel();
        model.setDateOfBirth(new CalendarDate(1990, 4, 2));
        model.setPlannedUsage(DeviceType.TTC);
        model.setEnableNotifications(true);
        model.setMenstruationDates(Collections.singletonList(new CalendarDate(2024, 3, 1)));
        ProfileData draft = new ProfileData(null, 1, null);
        draft.applyDraft(model);
        draft.setCompleted(true);

        // The profile is sent through its intent and rebuilt from it before saving, so the test
        // covers the intent round trip too.
        ProfileData received = new ProfileData(draft.getIntent());
        settings.saveWizardData(received);

        assertTrue(settings.isWizardCompleted());
        assertEquals(new CalendarDate(1990, 4, 2), settings.getDateOfBirth());
        assertEquals(Collections.singletonList(new CalendarDate(2024, 3, 1)), received.getMenstruationDates());
        // With notifications enabled, the testing reminder is saved at six in the morning and
        // switched on.
        assertEquals(AlarmTime.getSixAm(), settings.getTestingTime());
        assertTrue(settings.isTestingEnabled());
    }
}
