/*
 * Anchors this spanning item between the first item named "control" and the first named "test" in
 * the list, so its sample area is later derived from those two pads.
 */
package sampling;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.NoSuchElementException;

import app.evrilix.PadConfiguration;

/**
 * Samples the region between the "control" and the "test" pads.
 */
public final class ControlTestSampler extends SpanningItem {
    public ControlTestSampler(String name, int position, int width, int height, PadConfiguration
            configuration) {
        super(name, position, width, height, configuration);
    }

    @Override
    public void process(List<? extends ItemBase> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // The first control pad ends the search: from there the method either sets boundaries and
        // returns or throws, so a list missing either name raises NoSuchElementException.
        for (ItemBase controlPad : items) {
            if (Intrinsics.areEqual(controlPad.getName(), "control")) {
                for (ItemBase testPad : items) {
                    if (Intrinsics.areEqual(testPad.getName(), "test")) {
                        setBoundaries(controlPad, testPad, 0.5f);
                        return;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
