/*
 * Orders detected strips by real height times real width, largest area first, because t2's area is
 * compared before t's; equal areas compare as 0.
 */
package app.camera;

import java.util.Comparator;

import app.evrilix.AutoDetectedStrip;

import kotlin.comparisons.ComparisonsKt;

public final class AreaComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(Integer.valueOf(((AutoDetectedStrip) t2).getRealHeight() * ((AutoDetectedStrip) t2).getRealWidth()), Integer.valueOf(((AutoDetectedStrip) t).getRealHeight() * ((AutoDetectedStrip) t).getRealWidth()));
    }
}
