package app.assessment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

/**
 * Combur10 test strip (strip definition assets strips/combur10.*).
 */
public final class Combur10Assessment extends ActivityConfig {
    public Combur10Assessment() {
        super(ActivityType.MeasureCombur10, "combur10", new String[]{"combur10"});
    }
}
