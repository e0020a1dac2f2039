/*
 * Orders detected strips by reliability, highest first, because t2's value is compared before t's.
 */
package app.camera;

import java.util.Comparator;

import app.evrilix.AutoDetectedStrip;

import kotlin.comparisons.ComparisonsKt;

public final class ScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((AutoDetectedStrip) t2).getReliability(), ((AutoDetectedStrip) t).getReliability());
    }
}
