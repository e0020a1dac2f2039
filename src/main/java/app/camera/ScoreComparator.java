package app.camera;

import java.util.Comparator;

import app.evrilix.AutoDetectedStrip;

import t9.a_2;

/**
 * Passes the reliabilities as (second, first), the reverse of this method's own parameter order.
 */
public final class ScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return a_2.a(((AutoDetectedStrip) t2).getReliability(), ((AutoDetectedStrip) t).getReliability());
    }
}
