package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The IndicateMenstrualFlow activity; its strip definition is assets/strips/menstrual_flow.json. */
public final class MenstrualFlowAssessment extends ActivityConfig {
    public MenstrualFlowAssessment() {
        super(ActivityType.IndicateMenstrualFlow, "menstrual_flow", new String[]{"menstrual_flow"});
    }
}
