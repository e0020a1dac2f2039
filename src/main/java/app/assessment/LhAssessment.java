package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasureLH activity; its strip definition is assets/strips/lh.json. */
public final class LhAssessment extends ActivityConfig {
    public LhAssessment() {
        super(ActivityType.MeasureLH, "lh", new String[]{"lh"});
    }
}
