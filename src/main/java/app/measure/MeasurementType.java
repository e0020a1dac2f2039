package app.measure;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of measurement an entry can hold.
 */
public enum MeasurementType {
    Lh, Fsh, MenstrualFlow, SexualActivity, Pregnancy, PdG, Unknown;

    /** Every kind that stands for a real measurement. */
    public static List<MeasurementType> all() {
        return Arrays.asList(Lh, Fsh, MenstrualFlow, SexualActivity, Pregnancy, PdG);
    }
}
