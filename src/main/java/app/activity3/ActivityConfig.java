/*
 * Describes one measurement or logging activity as an activity type plus a test strip name and a
 * list of strip names, and passes it between Android components as a Parcelable. The companion's
 * createForType picks one assessment subclass per ActivityType, and isLhOrFsh groups the two
 * hormone test types. writeToParcel and CREATOR must stay in step: the type name goes first, then
 * the single name, then the array, and they are read back in that same order.
 */
package app.activity3;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.assessment.Combur10Assessment;
import app.assessment.FshAssessment;
import app.assessment.LhAssessment;
import app.assessment.MenstrualFlowAssessment;
import app.assessment.PdgAssessment;
import app.assessment.PregnancyAssessment;
import app.assessment.ProAssessment;
import app.assessment.SexualActivityAssessment;
import app.assessment.UnknownAssessment;

/**
 * Defines an activity to initiate the measurement based on its type.
 */
public class ActivityConfig implements Parcelable {

    private final ActivityType activityType;
    private final String testStripName;
    private final String[] testStripNames;

    /**
     * All three arguments must be non-null, and the checks run before any field is assigned.
     */
    public ActivityConfig(ActivityType activityType, String testStripName, String[] testStripNames) {
        super();
        Intrinsics.checkNotNullParameter(activityType, "activityType");
        Intrinsics.checkNotNullParameter(testStripName, "testStripName");
        Intrinsics.checkNotNullParameter(testStripNames, "testStripNames");
        this.activityType = activityType;
        this.testStripName = testStripName;
        this.testStripNames = testStripNames;
    }

    // Uses an empty array of test strip names when bit 4 of the mask is set.
    public ActivityConfig(ActivityType activityType, String testStripName, String[] testStripNames, int mask,
            DefaultConstructorMarker marker) {
        // Only the array argument can be swapped out; the type and name pass through unchanged,
        // and other mask bits have no effect here.
        this(activityType, testStripName, (mask & 4) != 0 ? new String[0] : testStripNames);
    }

    public final ActivityType getActivityType() {
        return this.activityType;
    }

    public final String getTestStripName() {
        return this.testStripName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The constant's name is written, not its ordinal, so CREATOR resolves it with valueOf;
        // renaming a constant changes both what is written and what valueOf accepts.
        out.writeString(activityType.name());
        out.writeString(testStripName);
        out.writeStringArray(testStripNames);
    }

    public static final Creator<ActivityConfig> CREATOR = new Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the three reads follow the order
            // writeToParcel used. An unknown or missing type name makes valueOf throw, and a null
            // strip name fails the constructor's check.
            return new ActivityConfig(ActivityType.valueOf(parcel.readString()),
                    parcel.readString(),
                    parcel.createStringArray());
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };

    public static final class ActivityConfigCompanion {
        private ActivityConfigCompanion() { }

        public ActivityConfigCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call builds a new instance. The eight named types each get their own assessment
         * class; UnknownActivity, and any constant added later without a case, falls to the
         * default branch and gets UnknownAssessment.
         */
        public final ActivityConfig createForType(ActivityType activityType) {
            Intrinsics.checkNotNullParameter(activityType, "activityType");
            ActivityConfig config;
            switch (activityType) {
                case IndicateMenstrualFlow:
                    config = new MenstrualFlowAssessment();
                    break;
                case IndicateSexualActivity:
                    config = new SexualActivityAssessment();
                    break;
                case MeasureCombur10:
                    config = new Combur10Assessment();
                    break;
                case MeasureFSH:
                    config = new FshAssessment();
                    break;
                case MeasureLH:
                    config = new LhAssessment();
                    break;
                case MeasurePdG:
                    config = new PdgAssessment();
                    break;
                case MeasurePregnancy:
                    config = new PregnancyAssessment();
                    break;
                case MeasurePRO:
                    config = new ProAssessment();
                    break;
                default:
                    config = new UnknownAssessment();
            }
            return config;
        }

        /**
         * True only for MeasureLH and MeasureFSH; every other type, including UnknownActivity,
         * gives false.
         */
        public final boolean isLhOrFsh(ActivityType type) {
            Intrinsics.checkNotNullParameter(type, "type");
            return ((type == (ActivityType.MeasureLH)) || (type == (ActivityType.MeasureFSH)));
        }
    }

    /**
     * Callers reach createForType and isLhOrFsh through this shared instance, which keeps no
     * state.
     */
    public static final ActivityConfigCompanion companion = new ActivityConfigCompanion(null);
}
