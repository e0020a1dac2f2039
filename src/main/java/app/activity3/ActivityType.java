package app.activity3;

import app.measure.MeasurementType;

/**
 * Defines types of the measure activities.
 */
public enum ActivityType {
    MeasureLH("measureLH", MeasurementType.Lh),
    MeasureFSH("measureFSH", MeasurementType.Fsh),
    IndicateMenstrualFlow("indicateMenstrualFlow", MeasurementType.MenstrualFlow),

    IndicateSexualActivity("indicateSexualActivity", MeasurementType.SexualActivity),
    MeasurePregnancy("measurePregnancy", MeasurementType.Pregnancy),

    MeasureCombur10("measureCombur10", MeasurementType.Unknown),
    MeasurePdG("measurePdG", MeasurementType.PdG),
    MeasurePRO("measurePRO", MeasurementType.Unknown),

    UnknownActivity("unknownActivity", MeasurementType.Unknown);

    private final String label;
    private final MeasurementType measure;

    /**
     * Combur10, PRO and the unknown activity all map to MeasurementType.Unknown, so the activity
     * cannot be recovered from its measurement.
     */
    ActivityType(String label, MeasurementType measure) {
        this.label = label;
        this.measure = measure;
    }

    public final String getLabel() {
        return label;
    }

    public final MeasurementType getMeasure() {
        return measure;
    }
}
