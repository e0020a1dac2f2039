package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/** The MeasureCombur10 activity; its strip definition is assets/strips/combur10.json. */
public final class Combur10Assessment extends ActivityConfig {
    public Combur10Assessment() {
        super(ActivityType.MeasureCombur10, "combur10", new String[]{"combur10"});
    }
}
