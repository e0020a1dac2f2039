/*
 * A named pad with a fixed position, sample region and configuration, plus a matched flag that
 * outside code sets and reads. process is a hook that here only checks its argument; subclasses
 * such as spanning items override it to locate themselves among the other items.
 */
package sampling;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import imaging.SampleRegion;

import app.evrilix.PadConfiguration;

public class ItemBase extends PadSample {
    private final SampleRegion sampleArea;
    private final PadConfiguration configuration;
    private final int position;
    /**
     * Starts false; nothing in this class changes it except setMatched.
     */
    private boolean matched;

    public ItemBase(String name, int position, SampleRegion sampleArea, PadConfiguration configuration) {
        super(name);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(sampleArea, "sampleArea");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.position = position;
        this.sampleArea = sampleArea;
        this.configuration = configuration;
    }

    public void process(List<? extends ItemBase> items) {
        Intrinsics.checkNotNullParameter(items, "items");
    }

    public final PadConfiguration getConfiguration() {
        return configuration;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Left overridable so a subclass can compute its region instead of returning the stored one.
     */
    public SampleRegion getSampleArea() {
        return sampleArea;
    }

    public final boolean isMatched() {
        return matched;
    }

    public final void setMatched(boolean matched) {
        this.matched = matched;
    }
}
