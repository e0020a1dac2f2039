package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * Menstrual flow, entered by hand: no test strip.
 */
public final class MenstrualFlowAssessment extends ActivityConfig {
    public MenstrualFlowAssessment() {
        super(ActivityType.IndicateMenstrualFlow, "", new String[]{});
    }
}
