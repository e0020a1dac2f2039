package com.evvazo.pearl.ui.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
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

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PreferenceScreen screen;

    public static final class Recorder implements Listener {
        public final List<String> events = new ArrayList<>();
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
