/*
 * Places a sample rectangle of fixed width and height between two neighbouring items.
 * setBoundaries records the neighbours, and getSampleArea recomputes the rectangle from their
 * current areas on every call, so it must come after setBoundaries.
 */
package sampling;

import kotlin.jvm.internal.Intrinsics;

import app.evrilix.PadConfiguration;

import imaging.SampleRegion;

/**
 * Sampling location for an item (pad sample definition) is based on neighbouring pads
 */
public class SpanningItem extends ItemBase {
    private final int width;
    private final int height;

    private ItemBase beforeItem;
    private ItemBase afterItem;

    public SpanningItem(String name, int position, int width, int height, PadConfiguration
            configuration) {
        // The zero region passed up is never read here, because getSampleArea is overridden.
        super(name, position, new SampleRegion(0, 0, 0, 0), configuration);

        this.width = width;
        this.height = height;
    }

    @Override
    public SampleRegion getSampleArea() {
        ItemBase before = this.beforeItem;
        ItemBase after = this.afterItem;

        if ((((width == 0) || (height == 0)) || (before == null)) || (after == null)) {
            throw new IllegalStateException("Trying to calculate sample area without specified boundaries!");
        }

        SampleRegion beforeRect = before.getSampleArea();
        SampleRegion afterRect = after.getSampleArea();

        // Horizontal example: lefts 100 and 300 give 200, rights 140 and 340 give 240, so dx is
        // 40, and a width of 20 gives l = 200 - (20 - 40) / 2 = 210 and r = 230, centred at 220.
        int centerX = (beforeRect.getLeft() + afterRect.getLeft()) / 2;
        int centerY = (beforeRect.getRight() + afterRect.getRight()) / 2;

        int dx = Math.abs(centerY - centerX);
        int rectX = Math.min(centerX, centerY);
        int l = rectX - ((width) - dx) / 2;
        int r = l + width;
        int t, b;

        // Picks whichever neighbour sits higher and centres the height in the vertical gap: before
        // bottom 50, after top 150 and height 20 give t = 90 and b = 110.
        if (beforeRect.getBottom() < afterRect.getTop()) {
            t = (beforeRect.getBottom() + afterRect.getTop()) / 2 - height / 2;
        } else {
            t = (afterRect.getBottom() + beforeRect.getTop()) / 2 - height / 2;
        }

        b = t + height;

        return new SampleRegion(l, r, t, b);
    }

    protected final void setBoundaries(ItemBase beforeItem, ItemBase afterItem, float opt) {
        Intrinsics.checkNotNullParameter(beforeItem, "beforeItem");
        Intrinsics.checkNotNullParameter(afterItem, "afterItem");
        this.beforeItem = beforeItem;
        this.afterItem = afterItem;
    }
}
