package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasurePdG activity; its strip definition is assets/strips/pdg.json. */
public final class PdgAssessment extends ActivityConfig {
    public PdgAssessment() {
        super(ActivityType.MeasurePdG, "pdg", new String[]{"pdg"});
    }
}
