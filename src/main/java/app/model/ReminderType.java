/*
 * Names the reminder kinds and resolves each one to the alarm time it should fire at.
 * resolveSchedule reads the stored times from the AppSettings singleton, computes MeasurementTimer
 * from the current clock, and returns null for InApp.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

public enum ReminderType {
    MenstruationStart("menstruationStart"),
    TestPregnancy("testPregnancy"),
    Measurement("measurement"),
    Fertility("fertility"),
    InApp("inApp"),
    MeasurementTimer("measurementTimer");

    private ReminderType(String preferenceKey) {
    }

    public final AlarmTime resolveSchedule(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppSettings settings = AppSettings.Companion.getInstance(context);
        AlarmTime schedule;
        switch (this) {
            case MeasurementTimer:
                // Default mask 1 sets only the hour offset to 0 and keeps 15 minutes and armed
                // true, giving an armed alarm 15 minutes from now.
                schedule = AlarmTime.Companion.fromNowOffset$default(AlarmTime.companion, 0, 15, true, 1, null);
                break;
            case Measurement:
                schedule = settings.getTestingSetting();
                break;
            case MenstruationStart:
                schedule = settings.getMenstruationSetting();
                break;
            case Fertility:
                schedule = settings.getFertilitySetting();
                break;
            case TestPregnancy:
                schedule = settings.getLateMenstruationSetting();
                break;
            case InApp:
                // Callers must handle a null schedule here.
                schedule = null;
                break;
            default:
                // Unreachable while every constant has a case above.
                throw new kotlin.NoWhenBranchMatchedException();
        }

        return schedule;
    }
}
