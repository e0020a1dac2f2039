package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasurePregnancy activity; its strip definition is assets/strips/pregnancy.json. */
public final class PregnancyAssessment extends ActivityConfig {
    public PregnancyAssessment() {
        super(ActivityType.MeasurePregnancy, "pregnancy", new String[]{"pregnancy"});
    }
}
