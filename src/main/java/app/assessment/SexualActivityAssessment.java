package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * Intercourse, entered by hand: no test strip.
 */
public final class SexualActivityAssessment extends ActivityConfig {
    public SexualActivityAssessment() {
        super(ActivityType.IndicateSexualActivity, "", new String[]{});
    }
}
