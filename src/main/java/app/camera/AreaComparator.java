package app.camera;

import java.util.Comparator;

import app.evrilix.AutoDetectedStrip;

import t9.a_2;

/**
 * Compares real height times width as areas, passing the second strip's area first.
 */
public final class AreaComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return a_2.a(Integer.valueOf(((AutoDetectedStrip) t2).getRealHeight() * ((AutoDetectedStrip) t2).getRealWidth()), Integer.valueOf(((AutoDetectedStrip) t).getRealHeight() * ((AutoDetectedStrip) t).getRealWidth()));
    }
}
