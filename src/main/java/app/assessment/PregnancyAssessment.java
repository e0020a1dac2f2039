package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * Pregnancy test strip (strip definition assets strips/pregnancy.*).
 */
public final class PregnancyAssessment extends ActivityConfig {
    public PregnancyAssessment() {
        super(ActivityType.MeasurePregnancy, "pregnancy", new String[]{"pregnancy"});
    }
}
