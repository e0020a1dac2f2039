package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasureFSH activity; its strip definition is assets/strips/fsh.json. */
public final class FshAssessment extends ActivityConfig {
    public FshAssessment() {
        super(ActivityType.MeasureFSH, "fsh", new String[]{"fsh"});
    }
}
