/*
 * Compares sizes by pixel area, so an ascending sort puts the smallest first.
 */
package util;

import android.util.Size;

import java.util.Comparator;

/** Orders sizes by their area. */
public final class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size a, Size b) {
        // The products are taken as long so that large sizes cannot overflow int, and signum
        // narrows the difference to -1, 0 or 1.
        return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
    }
}
