/*
 * Callbacks for settings changes. Each method receives the AppSettings object that changed plus
 * the new string, date, flag or reminder schedule.
 */
package app.model;

public interface Listener {
    void onDataChanged(AppSettings settings, String value);
    void onRecordChanged(AppSettings settings, CalendarDate date);
    void onScheduleChanged(AppSettings settings, ReminderType type, AlarmTime time);
    void onSwitchChanged(AppSettings settings, boolean value);
    void onFlagChanged(AppSettings settings, boolean value);
    void onValueChanged(AppSettings settings, String value);
    void onNameChanged(AppSettings settings, String value);
}
