package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * PdG test strip (strip definition assets strips/pdg.*).
 */
public final class PdgAssessment extends ActivityConfig {
    public PdgAssessment() {
        super(ActivityType.MeasurePdG, "pdg", new String[]{"pdg"});
    }
}
