package app.util;

import android.util.Size;

import java.util.Comparator;

/** Orders sizes by how far their area lies from the target's: the closest comes first. */
public final class SizeComparator implements Comparator<Size> {
    private final long targetArea;

    public SizeComparator(Size target) {
        this.targetArea = (long) target.getWidth() * target.getHeight();
    }

    @Override
    public int compare(Size a, Size b) {
        return Long.compare(Math.abs((long) a.getWidth() * a.getHeight() - targetArea),
                Math.abs((long) b.getWidth() * b.getHeight() - targetArea));
    }
}
