/*
 * Holds the chart action states for intercourse, menstruation, ovulation and pregnancy entries as
 * one immutable value, with value equality and Parcelable support. The two nullable Booleans carry
 * three states, and the derived getters turn a null intercourse activity or an Unspecified flow
 * into ActionState.Hidden. writeToParcel and CREATOR share a positional format, so any field that
 * is added, removed or reordered must be changed in both. The companion hands out one shared
 * default in which everything is hidden or unset.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import app.measure.PeriodType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Defines action states for flow and activity entries.
 */
public final class ActionStates implements Parcelable {

    /**
     * Three states: null means no entry, while true and false are both recorded answers.
     */
    private final Boolean intercourseActivity;
    /**
     * Required; getMenstruationState treats PeriodType.Unspecified as no flow.
     */
    private final PeriodType menstruationFlow;
    private final boolean menstruationStart;
    private final ActionState ovulation;
    private final ActionState ovulationConfirmed;
    private final boolean afterOvulation;
    private final Boolean pregnancyActivity;

    /**
     * Only the flow and the two ovulation states are checked; the two Boolean objects may be null.
     */
    public ActionStates(Boolean intercourseActivity,
                        PeriodType menstruationFlow,
                        boolean menstruationStart,
                        ActionState ovulation,
                        ActionState ovulationConfirmed,
                        boolean afterOvulation,
                        Boolean pregnancyActivity) {
        super();
        Intrinsics.checkNotNullParameter(menstruationFlow, "menstruationFlow");
        Intrinsics.checkNotNullParameter(ovulation, "ovulation");
        Intrinsics.checkNotNullParameter(ovulationConfirmed, "ovulationConfirmed");
        this.intercourseActivity = intercourseActivity;
        this.menstruationFlow = menstruationFlow;
        this.menstruationStart = menstruationStart;
        this.ovulation = ovulation;
        this.ovulationConfirmed = ovulationConfirmed;
        this.afterOvulation = afterOvulation;
        this.pregnancyActivity = pregnancyActivity;
    }

    // Bit 1 of the mask clears the intercourse activity, bit 0x40 the pregnancy activity.
    public ActionStates(Boolean intercourseActivity,
                        PeriodType menstruationFlow,
                        boolean menstruationStart,
                        ActionState ovulation,
                        ActionState ovulationConfirmed,
                        boolean afterOvulation,
                        Boolean pregnancyActivity,
                        int mask,
                        DefaultConstructorMarker marker) {
        // When a bit is set, the matching argument is replaced by null whatever the caller passed;
        // the other parameters ignore the mask.
        this((mask & 1) != 0 ? null : intercourseActivity,
                menstruationFlow,
                menstruationStart,
                ovulation,
                ovulationConfirmed,
                afterOvulation,
                (mask & 0x40) != 0 ? null : pregnancyActivity);
    }

    public final boolean getAfterOvulation() {
        return this.afterOvulation;
    }

    public final ActionState getIntercourseState() {
        // A recorded false still gives Triggered, so this state does not tell a recorded yes from
        // a recorded no.
        return this.intercourseActivity == null ? ActionState.Hidden : ActionState.Triggered;
    }

    public final Boolean getIntercourseActivity() {
        return this.intercourseActivity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionStates)) {
            return false;
        }
        ActionStates that = (ActionStates) other;
        if (!Intrinsics.areEqual(this.intercourseActivity, that.intercourseActivity)) {
            return false;
        }
        if (this.menstruationFlow != that.menstruationFlow) {
            return false;
        }
        if (this.menstruationStart != that.menstruationStart) {
            return false;
        }
        if (this.ovulation != that.ovulation) {
            return false;
        }
        if (this.ovulationConfirmed != that.ovulationConfirmed) {
            return false;
        }
        if (this.afterOvulation != that.afterOvulation) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pregnancyActivity, that.pregnancyActivity)) {
            return false;
        }
        return true;
    }

    public final PeriodType getMenstruationFlow() {
        return this.menstruationFlow;
    }

    public final boolean getMenstruationStart() {
        return this.menstruationStart;
    }

    public final ActionState getMenstruationState() {
        return this.menstruationFlow == PeriodType.Unspecified ? ActionState.Hidden : ActionState.Triggered;
    }

    public final ActionState getOvulation() {
        return this.ovulation;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the fields equals compares, in the same order. Null and false
        // add 0 and true adds 1, so equal objects always hash equally; for example, a null
        // intercourseActivity starts at 0, so the next step is just the flow's hash.
        int result = this.intercourseActivity == null ? 0 : this.intercourseActivity.hashCode();
        int result1 = (31 * result) + this.menstruationFlow.hashCode();
        result1 = (31 * result1) + (this.menstruationStart ? 1 : 0);
        result1 = (31 * result1) + this.ovulation.hashCode();
        result1 = (31 * result1) + this.ovulationConfirmed.hashCode();
        result1 = (31 * result1) + (this.afterOvulation ? 1 : 0);
        result1 = (31 * result1) + (this.pregnancyActivity == null ? 0 : this.pregnancyActivity.hashCode());
        return result1;
    }

    public final ActionState getOvulationConfirmed() {
        return this.ovulationConfirmed;
    }

    public final Boolean getPregnancyActivity() {
        return this.pregnancyActivity;
    }

    @Override
    public String toString() {
        return "ActionStates(intercourseActivity=" + this.intercourseActivity + ", menstruationFlow=" + this.menstruationFlow + ", menstruationStart=" + this.menstruationStart + ", ovulation=" + this.ovulation + ", ovulationConfirmed=" + this.ovulationConfirmed + ", afterOvulation=" + this.afterOvulation + ", pregnancyActivity=" + this.pregnancyActivity + ')';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Each nullable Boolean is a presence int followed, only when present, by a value int:
        // null writes 0, true writes 1 then 1, false writes 1 then 0.
        if (intercourseActivity == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(intercourseActivity ? 1 : 0);
        }
        // Enums travel by constant name, so CREATOR's valueOf calls throw on a name that no longer
        // exists.
        out.writeString(menstruationFlow.name());
        out.writeInt(menstruationStart ? 1 : 0);
        out.writeString(ovulation.name());
        out.writeString(ovulationConfirmed.name());
        out.writeInt(afterOvulation ? 1 : 0);
        if (pregnancyActivity == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(pregnancyActivity ? 1 : 0);
        }
    }

    public static final class ActionStatesCompanion {
        private ActionStatesCompanion() {}

        public ActionStatesCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every call returns the same instance, built once when the class is initialised.
         */
        public final ActionStates getDefault() {
            return defaultStates;
        }
    }

    public static final ActionStatesCompanion companion = new ActionStatesCompanion(null);

    /**
     * No intercourse or pregnancy entry, Unspecified flow, no start, both ovulation states Hidden,
     * not after ovulation. getDefault reads this field only when called, so it being initialised
     * after companion does no harm.
     */
    private static final ActionStates defaultStates = new ActionStates(
            null,
            PeriodType.Unspecified,
            false,
            ActionState.Hidden,
            ActionState.Hidden,
            false,
            null
    );

    public static final Creator<ActionStates> CREATOR = new Creator<ActionStates>() {
        @Override
        public ActionStates createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The conditional reads a second int only when the presence int is non-zero. For a
            // stored false, the stream 1, 0 gives false; for null, the single 0 gives null and
            // leaves the stream at the flow name.
            return new ActionStates(
                    parcel.readInt() == 0 ? null : parcel.readInt() != 0,
                    PeriodType.valueOf(parcel.readString()),
                    parcel.readInt() != 0,
                    ActionState.valueOf(parcel.readString()),
                    ActionState.valueOf(parcel.readString()),
                    parcel.readInt() != 0,
                    parcel.readInt() == 0 ? null : parcel.readInt() != 0
            );
        }

        @Override
        public ActionStates[] newArray(int size) {
            return new ActionStates[size];
        }
    };
}
