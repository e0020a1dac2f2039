/*
 * Same ordering by earliest-date mean as CycleDateComparator; findCycles sorts with it when no
 * maxGap is given.
 */
package app.measure;

import dorrador.BiologicalCycle;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class CycleDateOrderComparator<T> implements Comparator {
    @Override
    public final int compare(Object var1, Object var2) {
        return ComparisonsKt.compareValues(Double.valueOf(((BiologicalCycle)var1).getEarliestDate().getMean()), Double.valueOf(((BiologicalCycle)var2).getEarliestDate().getMean()));
    }
}
