package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * LH test strip (strip definition assets strips/lh.*).
 */
public final class LhAssessment extends ActivityConfig {
    public LhAssessment() {
        super(ActivityType.MeasureLH, "lh", new String[]{"lh"});
    }
}
