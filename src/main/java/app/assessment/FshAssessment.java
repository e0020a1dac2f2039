package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * FSH test strip (strip definition assets strips/fsh.*).
 */
public final class FshAssessment extends ActivityConfig {
    public FshAssessment() {
        super(ActivityType.MeasureFSH, "fsh", new String[]{"fsh"});
    }
}
