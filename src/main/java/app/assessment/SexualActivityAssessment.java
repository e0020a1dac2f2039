package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The IndicateSexualActivity activity; its strip definition is assets/strips/sexual_activity.json. */
public final class SexualActivityAssessment extends ActivityConfig {
    public SexualActivityAssessment() {
        super(ActivityType.IndicateSexualActivity, "sexual_activity", new String[]{"sexual_activity"});
    }
}
