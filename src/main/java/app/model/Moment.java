/*
 * Represents an instant as a double count of seconds from a fixed UTC reference date and converts
 * it to and from Unix milliseconds, Calendar, Date and Joda DateTime. epochOffsetSeconds, the gap
 * between the Unix epoch and the reference date, is computed once in the static block; toMillis
 * and the Companion's conversion methods use it to move between the two scales. Day arithmetic
 * treats days as fixed 86400-second blocks counted in UTC, while toDate and fromCalendar shift by
 * the local zone offset so that wall-clock values round-trip. A Moment is immutable, compares by
 * seconds, and parcels as a single double.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

import app.measure.Interpolation;
import app.measure.PhysicalValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;

// A point in time stored as seconds since 2001-01-01 00:00 UTC.
public final class Moment implements Comparable<Moment>, Parcelable {
    public static final Moment.Companion companion = new Moment.Companion(null);
    public static final Moment.Companion Companion = companion;
    private static final DateTime referenceDate;
    /**
     * Seconds from the Unix epoch to the reference date. It is added in toMillis and subtracted
     * when Unix time is read in.
     */
    private static final double epochOffsetSeconds;
    private final double seconds;
    /**
     * Reads exactly the one double that writeToParcel writes, so the two must stay in step.
     */
    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");
            return new Moment(in.readDouble());
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    public Moment(double seconds) {
        this.seconds = seconds;
    }

    private final int secondsOfDay() {
        // The remainder is taken from the reference instant, not from local midnight. Negative
        // seconds are moved into the range 0 to 86399.
        int remainder = (int)(this.seconds % (double)86400);
        // For -3600 the remainder -3600 becomes 82800, that is 23:00 of the previous UTC day; the
        // int cast drops any fraction.
        return remainder < 0 ? remainder + 86400 : remainder;
    }

    public static final DateTime getReferenceDate() {
        return referenceDate;
    }

    public static final double getEpochOffset() {
        return epochOffsetSeconds;
    }

    public final double getSeconds() {
        return this.seconds;
    }

    public final boolean isSameDay(Moment date) {
        Intrinsics.checkNotNullParameter(date, "date");
        double daySeconds = (double)86400;
        // dayStart is the UTC midnight at or before this moment, and the check accepts a date in
        // [dayStart, dayStart + 86400). For example, 90000 gives dayStart 86400, so 172799 counts
        // as the same day and 172800 does not.
        double dayStart = Math.floor(this.seconds / daySeconds) * daySeconds;
        return (long)date.seconds >= (long)dayStart && (double)((long)date.seconds - (long)dayStart) < daySeconds;
    }

    public final Moment addSeconds(double seconds) {
        // Gives the same result as plusSeconds. Both return a new Moment and leave this one
        // unchanged.
        return new Moment(this.seconds + seconds);
    }

    public final Moment plusDays(int days) {
        // Adds whole 86400-second days, so the UTC time of day stays fixed.
        return companion.fromSeconds(this.seconds + (double)days * (double)86400.0F);
    }

    public final Moment plusSeconds(double seconds) {
        return companion.fromSeconds(this.seconds + seconds);
    }

    public final double secondsSince(Moment date) {
        Intrinsics.checkNotNullParameter(date, "date");
        return this.seconds - date.getSeconds();
    }

    public final long toMillis() {
        // Converts to Unix milliseconds; the long cast truncates the double product toward zero.
        return (long)((this.seconds + epochOffsetSeconds) * (double)1000.0F);
    }

    public final Date toDate() {
        Calendar c = Calendar.getInstance();
        // Outside UTC, the zone offset is subtracted so the local Date shows the stored wall time.
        // fromCalendar adds the offset back. The offset is taken at the stored instant.
        c.setTimeInMillis(!Intrinsics.areEqual(c.getTimeZone(), TimeZone.getTimeZone("UTC")) ? this.toMillis() - (long)c.getTimeZone().getOffset(this.toMillis()) : this.toMillis());
        Date time = c.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "c.time");
        return time;
    }

    public final Moment startOfDay() {
        int secondsOfDay = this.secondsOfDay();
        // Returns this when the moment is already at UTC midnight. Otherwise it drops secondsOfDay
        // and any fraction, so 90061.5 gives secondsOfDay 3661 and a result of 86400.
        return secondsOfDay == 0 ? this : new Moment(Interpolation.toDouble((long)this.seconds - (long)secondsOfDay));
    }

    // Same day at 09:00.
    public final Moment startOfDayAtOffset() {
        int secondsOfDay = this.secondsOfDay();
        // 32400 seconds is nine hours. The result can be later than this moment: 90000, which is
        // 01:00, becomes 86400 + 32400 = 118800.
        return secondsOfDay == 32400 ? this : new Moment(Interpolation.toDouble((long)this.seconds - (long)secondsOfDay + 32400L));
    }

    public final String format(String pattern) {
        Intrinsics.checkNotNullParameter(pattern, "pattern");
        // The pattern uses Joda-Time syntax, and the output is in UTC.
        String formatted = this.toDateTime().toString(pattern);
        Intrinsics.checkNotNullExpressionValue(formatted, "toDateTime().toString(pattern)");
        return formatted;
    }

    public final DateTime toDateTimeValue() {
        return new DateTime(this.toMillis(), DateTimeZone.UTC);
    }

    public final int daysUntil(Moment date) {
        Intrinsics.checkNotNullParameter(date, "date");
        // The result is signed, negative when date is earlier. Joda counts only whole elapsed
        // days, so 36 hours gives 1.
        return Days.daysBetween(this.toDateTimeValue(), date.toDateTimeValue()).getDays();
    }

    public final int daysUntilSeconds(double seconds) {
        // The input seconds are on the reference scale, not Unix time.
        return this.daysUntil(companion.fromSeconds(seconds));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Moment)) {
            return false;
        } else {
            Moment otherMoment = (Moment)other;
            // Uses boxed Double equality, which matches Double.hashCode below, so NaN equals NaN
            // and 0.0 differs from -0.0.
            if (!Intrinsics.areEqual((Double) this.seconds, (Double) otherMoment.seconds)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.seconds);
    }

    @Override
    public int compareTo(Moment other) {
        Intrinsics.checkNotNullParameter(other, "other");
        double otherSeconds = other.seconds;
        if (this.seconds < otherSeconds) {
            return -1;
        }
        if (this.seconds > otherSeconds) {
            return 1;
        }
        return 0;
    }

    public final DateTime toDateTime() {
        return new DateTime(this.toMillis(), DateTimeZone.UTC);
    }

    @Override
    public String toString() {
        String text = this.toDateTime().toString();
        Intrinsics.checkNotNullExpressionValue(text, "toDateTime().toString()");
        return text;
    }

    public final int daysBetween(Moment x) {
        Intrinsics.checkNotNullParameter(x, "x");
        Days period;
        if (this.compareTo(x) > 0) {
            // Orders the two moments so the result is never negative.
            period = Days.daysBetween(x.toDateTime(), this.toDateTime());
        } else {
            period = Days.daysBetween(this.toDateTime(), x.toDateTime());
        }

        return period.getDays();
    }

    public final int calendarDaysBetween(Moment x) {
        Intrinsics.checkNotNullParameter(x, "x");
        if (this.compareTo(x) > 0) {
            // Both moments are first moved to UTC midnight, so 23:00 on one day to 01:00 the next
            // counts as 1 calendar day, where daysBetween gives 0. The result is positive when x
            // is later and negative when x is earlier.
            return -Days.daysBetween(x.startOfDay().toDateTime(), this.startOfDay().toDateTime()).getDays();
        } else {
            return Days.daysBetween(this.startOfDay().toDateTime(), x.startOfDay().toDateTime()).getDays();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeDouble(this.seconds);
    }

    static {
        DateTime unixEpoch = new DateTime(0L, DateTimeZone.UTC);
        referenceDate = new DateTime(2001, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("yyyy-MM-dd");
        // Must run after referenceDate is set. It holds the whole seconds from the Unix epoch to
        // the reference date.
        epochOffsetSeconds = (new Duration(unixEpoch, referenceDate)).getStandardSeconds();
        Companion.fromSeconds$default(companion, 0.0D, 1, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final double getReferenceOffset() {
            return Moment.getEpochOffset();
        }

        public final double secondsToDays(double seconds) {
            return seconds / (double)86400.0F;
        }

        public final double daysOf(PhysicalValue value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // The mean is taken as seconds and divided by 86400.
            return this.secondsToDays(value.getMean());
        }

        public final double currentSeconds() {
            // Reads Joda's clock, which can be pinned through DateTimeUtils, and converts Unix
            // seconds to the reference scale.
            return (double)DateTimeUtils.currentTimeMillis() / (double)1000.0F - this.getReferenceOffset();
        }

        public final Moment fromSeconds(double seconds) {
            return new Moment(seconds);
        }

        public static Moment fromSeconds$default(Moment.Companion target, double seconds, int defaults, Object unused) {
            if ((defaults & 1) != 0) {
                seconds = 0.0D;
            }

            return target.fromSeconds(seconds);
        }

        public final Moment nowPlus(double seconds) {
            return this.fromSeconds(this.currentSeconds() + seconds);
        }

        public static Moment nowPlus$default(Moment.Companion target, double seconds, int defaults, Object unused) {
            if ((defaults & 1) != 0) {
                seconds = 0.0D;
            }

            return target.nowPlus(seconds);
        }

        public final Moment fromMillis(long millis) {
            // millis is Unix time; fromReferenceSeconds subtracts the offset.
            return this.fromReferenceSeconds((double)millis / (double)1000.0F);
        }

        public final Moment fromEpochDay(long epochDay) {
            // Epoch day N is the UTC midnight N days after the Unix epoch, so day 1 is 86400000
            // ms.
            return this.fromMillis(epochDay * 86400000L);
        }

        public final Moment fromReferenceSeconds(double seconds) {
            // Takes Unix seconds and subtracts epochOffsetSeconds to move them onto the reference
            // scale.
            return new Moment(seconds - this.getReferenceOffset());
        }

        public final Moment fromCalendar(Calendar c) {
            Intrinsics.checkNotNullParameter(c, "c");
            // Adds the zone offset at that instant, so the stored value reads in UTC as the local
            // wall time. For example, 10:00 on a UTC+2 calendar is 08:00 UTC in millis, plus
            // 7200000, and is stored as 10:00; toDate reverses this.
            return !Intrinsics.areEqual(c.getTimeZone(), TimeZone.getTimeZone("UTC")) ? this.fromMillis(c.getTimeInMillis() + (long)c.getTimeZone().getOffset(c.getTimeInMillis())) : this.fromMillis(c.getTime().getTime());
        }

        public final Moment fromDate(Date date) {
            Intrinsics.checkNotNullParameter(date, "date");
            // Uses the default time zone, so the Date's local wall time is what gets stored.
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Intrinsics.checkNotNullExpressionValue(c, "c");
            return this.fromCalendar(c);
        }

        public final Moment fromComponents(int years, int months, int days, int hrs, int mins, int secs) {
            // Months run from 1 to 12 as Joda expects, and the fields are read in UTC. Dates
            // before the reference date yield negative seconds.
            DateTime date = new DateTime(years, months, days, hrs, mins, secs, DateTimeZone.UTC);
            return this.fromSeconds((new Duration(Moment.getReferenceDate(), date)).getStandardSeconds());
        }

        public static Moment fromComponents$default(Moment.Companion target, int years, int months, int days, int hrs, int mins, int secs, int defaults, Object unused) {
            // Bits 8, 16 and 32 default hrs, mins and secs to 0; year, month and day have no
            // defaults.
            if ((defaults & 8) != 0) {
                hrs = 0;
            }

            if ((defaults & 16) != 0) {
                mins = 0;
            }

            if ((defaults & 32) != 0) {
                secs = 0;
            }

            return target.fromComponents(years, months, days, hrs, mins, secs);
        }

        // True when every date is exactly one day after the previous one.
        public final boolean isConsecutive(Iterable<Moment> dates) {
            Intrinsics.checkNotNullParameter(dates, "dates");
            Iterator<Moment> iterator = dates.iterator();
            // Empty input counts as consecutive, and so does a single date.
            if (!iterator.hasNext()) {
                return true;
            }
            DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
            Moment lastDate = iterator.next();
            while (iterator.hasNext()) {
                Moment nextDate = iterator.next();
                // Compares only the UTC date fields, so 23:00 on one day followed by 01:00 the
                // next passes.
                if (comparator.compare(lastDate.toDateTimeValue().plusDays(1), nextDate.toDateTimeValue()) != 0) {
                    return false;
                }

                lastDate = nextDate;
            }

            return true;
        }
    }
}
