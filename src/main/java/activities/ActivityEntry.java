/*
 * Holds one immutable day record: a required date and creation date, three optional PhysicalValue
 * readings, and optional flags and a period type, where null means not recorded. Copies with a
 * changed date come from withDate and withStartOfDay instead of mutation. Android components pass
 * entries as Parcelables: writeToParcel puts an int presence marker before each nullable field,
 * and EntryCreator reads them back in the same order, so the two must change together. equals and
 * hashCode cover all nine fields, and isEmpty reports whether anything beyond the dates is set.
 */
package activities;

import android.os.Parcel;
import android.os.Parcelable;

import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.Moment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityEntry implements Parcelable {
    /**
     * Android looks up this static field to rebuild entries from a Parcel. It is assigned in the
     * static block below.
     */
    public static final Parcelable.Creator<ActivityEntry> CREATOR;
    /**
     * Never null. When the defaulting constructor is used without it, it becomes the current
     * moment.
     */
    private final Moment creationDate;
    private final Moment date;
    private final PhysicalValue fsh;
    /**
     * The nullable Booleans keep three states, with null distinct from false, and both the parcel
     * and the file format preserve that.
     */
    private final Boolean intercourseActivity;
    private final PhysicalValue lh;
    /**
     * isEmpty treats null and PeriodType.Unspecified the same way, as unset.
     */
    private final PeriodType menstruation;
    private final Boolean menstruationStart;
    private final PhysicalValue pdg;
    private final Boolean pregnancy;

    static {
        new EntryCompanion(null);
        CREATOR = new EntryCreator();
    }

    /**
     * Only date and creationDate are checked, and each throws on null. The other seven fields are
     * stored as given, nulls included.
     */
    public ActivityEntry(Moment moment, Moment moment2, PhysicalValue physicalValue, PhysicalValue physicalValue2, PhysicalValue physicalValue3, Boolean bool, PeriodType periodType, Boolean bool2, Boolean bool3) {
        Intrinsics.checkNotNullParameter(moment, "date");
        Intrinsics.checkNotNullParameter(moment2, "creationDate");
        this.date = moment;
        this.creationDate = moment2;
        this.fsh = physicalValue;
        this.lh = physicalValue2;
        this.pdg = physicalValue3;
        this.intercourseActivity = bool;
        this.menstruation = periodType;
        this.menstruationStart = bool2;
        this.pregnancy = bool3;
    }

    /**
     * Fills in a default for each argument whose bit is set in i: bit 2 sets creationDate to now,
     * and bits 4 through 256 set the matching field to null. Example: i = 2 | 64 keeps the given
     * date and readings but uses now for creationDate and null for menstruation. Bit 1 has no
     * branch, so date is always taken as passed.
     */
    public /* synthetic */ ActivityEntry(Moment moment, Moment moment2, PhysicalValue physicalValue, PhysicalValue physicalValue2, PhysicalValue physicalValue3, Boolean bool, PeriodType periodType, Boolean bool2, Boolean bool3, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(moment, (i & 2) != 0 ? Moment.Companion.nowPlus$default(Moment.Companion, 0.0, 1, null) : moment2, (i & 4) != 0 ? null : physicalValue, (i & 8) != 0 ? null : physicalValue2, (i & 16) != 0 ? null : physicalValue3, (i & 32) != 0 ? null : bool, (i & 64) != 0 ? null : periodType, (i & 128) != 0 ? null : bool2, (i & 256) == 0 ? bool3 : null);
    }

    /**
     * Returns a copy that differs only in date. creationDate and every reading carry over, so the
     * repository can normalise the date without losing when the entry was made.
     */
    public final ActivityEntry withDate(Moment moment) {
        Intrinsics.checkNotNullParameter(moment, "date");
        return new ActivityEntry(moment, this.creationDate, this.fsh, this.lh, this.pdg, this.intercourseActivity, this.menstruation, this.menstruationStart, this.pregnancy);
    }

    public final Moment getCreationDate() {
        return this.creationDate;
    }

    public final Moment getDate() {
        return this.date;
    }

    public final PhysicalValue getFsh() {
        return this.fsh;
    }

    public static final class EntryCompanion {
        private EntryCompanion() {
        }

        public /* synthetic */ EntryCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Rebuilds entries from the layout that writeToParcel produces.
     */
    public static final class EntryCreator implements Parcelable.Creator<ActivityEntry> {
        public ActivityEntry createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Parcelable.Creator<Moment> creator = Moment.CREATOR;
            // Java evaluates the arguments left to right, so the reads follow writeToParcel
            // exactly: two Moments, then for each optional field an int marker, where 0 means null
            // and anything else means a value follows. Booleans arrive as an int with nonzero
            // meaning true. menstruation arrives by enum name, and PeriodType.valueOf throws if
            // that name no longer exists.
            return new ActivityEntry(creator.createFromParcel(parcel), creator.createFromParcel(parcel),
                    parcel.readInt() == 0 ? null : PhysicalValue.CREATOR.createFromParcel(parcel),
                    parcel.readInt() == 0 ? null : PhysicalValue.CREATOR.createFromParcel(parcel),
                    parcel.readInt() == 0 ? null : PhysicalValue.CREATOR.createFromParcel(parcel),
                    parcel.readInt() == 0 ? null : Boolean.valueOf(parcel.readInt() != 0),
                    parcel.readInt() == 0 ? null : PeriodType.valueOf(parcel.readString()),
                    parcel.readInt() == 0 ? null : Boolean.valueOf(parcel.readInt() != 0),
                    parcel.readInt() == 0 ? null : Boolean.valueOf(parcel.readInt() != 0));
        }

        public ActivityEntry[] newArray(int i) {
            return new ActivityEntry[i];
        }
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public final Boolean getIntercourseActivity() {
        return this.intercourseActivity;
    }

    /**
     * Compares field by field, consistent with hashCode. areEqual treats two nulls as equal, and
     * menstruation is compared by identity because enum constants are unique.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivityEntry)) {
            return false;
        }
        ActivityEntry activityEntry = (ActivityEntry) obj;
        if (!Intrinsics.areEqual(this.date, activityEntry.date)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.creationDate, activityEntry.creationDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fsh, activityEntry.fsh)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lh, activityEntry.lh)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pdg, activityEntry.pdg)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.intercourseActivity, activityEntry.intercourseActivity)) {
            return false;
        }
        if (this.menstruation != activityEntry.menstruation) {
            return false;
        }
        if (!Intrinsics.areEqual(this.menstruationStart, activityEntry.menstruationStart)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pregnancy, activityEntry.pregnancy)) {
            return false;
        }
        return true;
    }

    public final PhysicalValue getLh() {
        return this.lh;
    }

    public final PeriodType getMenstruation() {
        return this.menstruation;
    }

    public final Boolean getMenstruationStart() {
        return this.menstruationStart;
    }

    public int hashCode() {
        // Folds all nine fields with multiplier 31 in declaration order, and a null field adds 0.
        // date and creationDate are never null, so they are hashed directly.
        int hashCode = ((this.date.hashCode() * 31) + this.creationDate.hashCode()) * 31;
        PhysicalValue physicalValue = this.fsh;
        int i = 0;
        int hashCode2 = (hashCode + (physicalValue == null ? 0 : physicalValue.hashCode())) * 31;
        PhysicalValue physicalValue2 = this.lh;
        int hashCode3 = (hashCode2 + (physicalValue2 == null ? 0 : physicalValue2.hashCode())) * 31;
        PhysicalValue physicalValue3 = this.pdg;
        int hashCode4 = (hashCode3 + (physicalValue3 == null ? 0 : physicalValue3.hashCode())) * 31;
        Boolean bool = this.intercourseActivity;
        int hashCode5 = (hashCode4 + (bool == null ? 0 : bool.hashCode())) * 31;
        PeriodType periodType = this.menstruation;
        int hashCode6 = (hashCode5 + (periodType == null ? 0 : periodType.hashCode())) * 31;
        Boolean bool2 = this.menstruationStart;
        int hashCode7 = (hashCode6 + (bool2 == null ? 0 : bool2.hashCode())) * 31;
        Boolean bool3 = this.pregnancy;
        return hashCode7 + (bool3 != null ? bool3.hashCode() : i);
    }

    public final PhysicalValue getPdg() {
        return this.pdg;
    }

    public final Boolean getPregnancy() {
        return this.pregnancy;
    }

    /**
     * True only when no reading, intercourse or pregnancy value is present and menstruation is
     * null or Unspecified. menstruationStart and the two dates are not part of the test.
     */
    public final boolean isEmpty() {
        if (this.fsh == null && this.lh == null && this.pdg == null && this.intercourseActivity == null) {
            PeriodType periodType = this.menstruation;
            if ((periodType == null || periodType == PeriodType.Unspecified) && this.pregnancy == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves date to the start of its day through startOfDayAtOffset and keeps everything else.
     */
    public final ActivityEntry withStartOfDay() {
        return new ActivityEntry(this.date.startOfDayAtOffset(), this.creationDate, this.fsh, this.lh, this.pdg, this.intercourseActivity, this.menstruation, this.menstruationStart, this.pregnancy);
    }

    public String toString() {
        return "MeasurementActivityEntry(date=" + this.date + ", creationDate=" + this.creationDate + ", fsh=" + this.fsh + ", lh=" + this.lh + ", pdg=" + this.pdg + ", intercourseActivity=" + this.intercourseActivity + ", menstruation=" + this.menstruation + ", menstruationStart=" + this.menstruationStart + ", pregnancy=" + this.pregnancy + ')';
    }

    /**
     * Order and encoding must match createFromParcel. Moments write themselves, and each optional
     * field is written as an int 1 followed by its value, or as a lone 0 when null.
     */
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        this.date.writeToParcel(parcel, i);
        this.creationDate.writeToParcel(parcel, i);
        PhysicalValue physicalValue = this.fsh;
        if (physicalValue == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            physicalValue.writeToParcel(parcel, i);
        }
        PhysicalValue physicalValue2 = this.lh;
        if (physicalValue2 == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            physicalValue2.writeToParcel(parcel, i);
        }
        PhysicalValue physicalValue3 = this.pdg;
        if (physicalValue3 == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            physicalValue3.writeToParcel(parcel, i);
        }
        Boolean bool = this.intercourseActivity;
        if (bool == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Written as an int so that the reader's readInt() != 0 restores the Boolean.
            parcel.writeInt(bool.booleanValue() ? 1 : 0);
        }
        PeriodType periodType = this.menstruation;
        if (periodType == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Written by constant name, which createFromParcel resolves with PeriodType.valueOf.
            parcel.writeString(periodType.name());
        }
        Boolean bool2 = this.menstruationStart;
        if (bool2 == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(bool2.booleanValue() ? 1 : 0);
        }
        Boolean bool3 = this.pregnancy;
        if (bool3 == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(bool3.booleanValue() ? 1 : 0);
        }
    }
}
