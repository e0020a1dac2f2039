package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasurePRO activity; its strip definition is assets/strips/pro.json. */
public final class ProAssessment extends ActivityConfig {
    public ProAssessment() {
        super(ActivityType.MeasurePRO, "pro", new String[]{"pro"});
    }
}
