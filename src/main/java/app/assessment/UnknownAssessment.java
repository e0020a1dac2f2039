package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The UnknownActivity activity; its strip definition is assets/strips/unknown.json. */
public final class UnknownAssessment extends ActivityConfig {
    public UnknownAssessment() {
        super(ActivityType.UnknownActivity, "unknown", new String[]{"unknown"});
    }
}
