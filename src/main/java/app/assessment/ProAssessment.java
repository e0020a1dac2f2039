package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * PRO test strip (strip definition assets strips/pro.*).
 */
public final class ProAssessment extends ActivityConfig {
    public ProAssessment() {
        super(ActivityType.MeasurePRO, "pro", new String[]{"pro"});
    }
}
