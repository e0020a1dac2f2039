package com.evvazo.pearl.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.Listener;
import java.util.ArrayList;
import java.util.List;
import app.model.CalendarDate;
import app.model.ReminderType;
import com.evvazo.pearl.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PreferenceScreen screen;

    static final class Recorder implements Listener {
        final List<String> events = new ArrayList<>();
        @Override public void onDataChanged(AppSettings s, String value) { }
        @Override public void onRecordChanged(AppSettings s, CalendarDate date) { events.add("record " + date); }
        @Override public void onScheduleChanged(AppSettings s, ReminderType type, AlarmTime time) { events.add("schedule " + type + " " + time.getHour() + ":" + time.getMinute()); }
        @Override public void onSwitchChanged(AppSettings s, boolean value) { events.add("switch " + value); }
        @Override public void onFlagChanged(AppSettings s, boolean value) { }
        @Override public void onValueChanged(AppSettings s, String value) { }
        @Override public void onNameChanged(AppSettings s, String value) { }
    }

    @Before
    public void inflateTheSettingsScreen() throws Exception {
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        screen = new PreferenceManager(context).inflateFromResource(context, R.xml.preferences, null);
    }

    @Test
    public void changedPreferencesReachAppSettingsAndItsListeners() {
        AppSettings settings = AppSettings.Companion.getInstance(context);
        Recorder recorder = new Recorder();
        settings.addListener(recorder);

        TimeCheckBoxPreference testing = screen.findPreference("time_testing");
        testing.setTime(new AlarmTime(7, 45, true));
        DatePreference birth = screen.findPreference("dateofbirth");
        birth.setDate(new CalendarDate(1991, 6, 15));
        ((SwitchPreference) screen.findPreference("android_app_secure_window")).setChecked(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recorder.events.toString(), recorder.events.contains("schedule " + ReminderType.Measurement + " 7:45"));
        assertTrue(recorder.events.contains("record 1991-06-15"));
        assertTrue(recorder.events.contains("switch true"));
        assertEquals(new AlarmTime(7, 45, true), settings.getTestingTime());
        assertEquals(new CalendarDate(1991, 6, 15), settings.getDateOfBirth());
        assertTrue(settings.isSecureWindow());
        assertEquals("Reminder at 07:45", testing.getSummary().toString());
        settings.removeListener(recorder);
    }

    @Test
    public void reminderDefaultsMatchWhatAppSettingsReads() {
        TimeCheckBoxPreference late = screen.findPreference("time_menstruation_late");
        assertEquals(AppSettings.Companion.getInstance(context).getLateMenstruationTime(), late.getAlarmTime());
        assertEquals("Reminder off (06:00)", late.getSummary().toString());
    }

    @Test
    public void dateOfBirthReadsItsShiftsFromTheXml() {
        DatePreference birth = screen.findPreference("dateofbirth");
        assertEquals(70, birth.getMinShift());
        assertEquals(10, birth.getMaxShift());
        assertEquals(30, birth.getDefaultShift());
        assertEquals(false, birth.getAfterToday());
        assertEquals("Not set", birth.getSummary().toString());
    }
}
