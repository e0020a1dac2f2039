/*
 * Represents an alarm time of day as one packed int that holds the minute of the day plus a
 * disarmed flag bit, and formats it with zero padding. The constructors and setTime all go through
 * Companion.encode, and getHour, getMinute and isArmed decode that same int, so equality and
 * hashing cover both the time and the armed state. The Companion also reads a stored value from
 * SharedPreferences and builds a time relative to the current clock.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import java.util.Calendar;

public final class AlarmTime {
    public static final AlarmTime.Companion companion = new AlarmTime.Companion(null);
    /**
     * 360 is 6 * 60 with the flag bit clear, so this is 06:00 armed.
     */
    private static final AlarmTime SIX_AM = new AlarmTime(360);
    /**
     * 2408 is 2048 | 360, which decodes to 06:00 with the disarmed bit set; fromPrefs uses the
     * same value as its default.
     */
    private static final AlarmTime DEFAULT_TIME = new AlarmTime(2408);
    /**
     * 375 is 6 * 60 + 15 with the flag bit clear, so this is 06:15 armed.
     */
    private static final AlarmTime SIX_FIFTEEN = new AlarmTime(375);
    /**
     * Packed value as laid out in encode. It is mutable through setTime and setArmed, so mutating
     * one of the shared static instances changes it for every caller.
     */
    private int minutes;
    private static final AlarmTime FALLBACK_TIME = new AlarmTime(2408);

    public AlarmTime(int minutes) {
        this.minutes = minutes;
    }

    public AlarmTime() {
        // Default mask 1 replaces the 0 with 360, so new AlarmTime() is 06:00 armed.
        this(0, 1, (kotlin.jvm.internal.DefaultConstructorMarker)null);
    }

    public AlarmTime(int hours, int minutes, boolean armed) {
        this(companion.encode(hours, minutes, armed));
    }

    public AlarmTime(int value, int defaults, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        this((defaults & 1) != 0 ? 360 : value);
    }

    public static AlarmTime fromPrefs(SharedPreferences prefs, String key) {
        return companion.fromPrefs(prefs, key);
    }

    public static final AlarmTime getSixAm() {
        return SIX_AM;
    }

    public final int getRawValue() {
        return this.minutes;
    }

    public final int getHour() {
        // Masking with 2047 drops the flag bit before dividing; for 2408, 2408 & 2047 = 360, which
        // gives hour 6 and minute 0.
        return (this.minutes & 2047) / 60;
    }

    public final int getMinute() {
        return (this.minutes & 2047) % 60;
    }

    /**
     * A clear bit 11 means armed, so any plain minute count below 2048 is armed.
     */
    public final boolean isArmed() {
        return (this.minutes & 2048) == 0;
    }

    public final void setArmed(boolean armed) {
        // Re-encodes only when the state actually changes, keeping the hour and minute.
        if (armed != this.isArmed()) {
            this.setTime(this.getHour(), this.getMinute(), armed);
        }

    }

    public final void setTime(int hour, int minute, boolean armed) {
        // Expects an hour from 0 to 23 and a minute from 0 to 59, so the sum stays at most 1439
        // and never reaches the flag bit.
        this.minutes = companion.encode(hour, minute, armed);
    }

    public final String format() {
        StringBuilder sb = new StringBuilder();
        // Each part is zero-padded to two digits, so hour 6 and minute 5 give "06:05".
        sb.append(this.getHour() < 10 ? Intrinsics.stringPlus("0", Integer.valueOf(this.getHour())) : String.valueOf(this.getHour()));
        sb.append(':');
        sb.append(this.getMinute() < 10 ? Intrinsics.stringPlus("0", Integer.valueOf(this.getMinute())) : String.valueOf(this.getMinute()));
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.isArmed() ? this.format() : Intrinsics.stringPlus(this.format(), " (disarmed!)");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AlarmTime)) {
            return false;
        } else {
            AlarmTime otherTime = (AlarmTime)other;
            // Compares the packed value, so 06:00 armed and 06:00 disarmed are not equal.
            return this.minutes == otherTime.minutes;
        }
    }

    @Override
    public int hashCode() {
        return this.minutes;
    }

    public static final AlarmTime getSixFifteen() {
        return SIX_FIFTEEN;
    }

    public static final AlarmTime getFallback() {
        return FALLBACK_TIME;
    }

    public static final AlarmTime getDefault() {
        return DEFAULT_TIME;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        // Bits 0-10 hold the minute of the day, bit 11 (2048) marks a disarmed alarm.
        public final int encode(int hours, int minutes, boolean armed) {
            // + binds before |, so encode(7, 30, false) is 450 | 2048 = 2498.
            return hours * 60 + minutes | (armed ? 0 : 2048);
        }

        public final AlarmTime fromPrefs(SharedPreferences prefs, String key) {
            Intrinsics.checkNotNullParameter(prefs, "source");
            Intrinsics.checkNotNullParameter(key, "key");
            // A missing key yields 2408, a disarmed 06:00.
            return new AlarmTime(prefs.getInt(key, 2408));
        }

        public static AlarmTime fromNowOffset$default(AlarmTime.Companion target, int offsetHours, int offsetMinutes, boolean armed, int defaults, Object unused) {
            // Each set bit in defaults replaces one argument: 1 sets offsetHours to 0, 2 sets
            // offsetMinutes to 0, and 4 sets armed to false.
            if ((defaults & 1) != 0) {
                offsetHours = 0;
            }

            if ((defaults & 2) != 0) {
                offsetMinutes = 0;
            }

            if ((defaults & 4) != 0) {
                armed = false;
            }

            return target.fromNowOffset(offsetHours, offsetMinutes, armed);
        }

        public final AlarmTime fromNowOffset(int offsetHours, int offsetMinutes, boolean armed) {
            // Uses the device's default time zone and the current clock.
            Calendar c = Calendar.getInstance();
            if (offsetHours != 0) {
                // Calendar rolls past midnight, so the hour stays between 0 and 23.
                c.add(Calendar.HOUR_OF_DAY, offsetHours);
            }

            if (offsetMinutes != 0) {
                // A minute overflow carries into the hour, so 23:50 plus 15 minutes gives 00:05.
                c.add(Calendar.MINUTE, offsetMinutes);
            }

            return new AlarmTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), armed);
        }

        public final AlarmTime getDefault() {
            return AlarmTime.getDefault();
        }

        public final AlarmTime getSixFifteen() {
            return AlarmTime.getSixFifteen();
        }

        public final AlarmTime getFallback() {
            return AlarmTime.getFallback();
        }

        public final AlarmTime getSixAm() {
            return AlarmTime.getSixAm();
        }
    }
}
