package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * No known activity: no test strip.
 */
public final class UnknownAssessment extends ActivityConfig {
    public UnknownAssessment() {
        super(ActivityType.UnknownActivity, "", new String[]{});
    }
}
