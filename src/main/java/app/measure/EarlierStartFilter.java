/*
 * Predicate for removeAll over the LH peak feature cycles, run last in each merge step of
 * CyclePredictor.recalculateCycles. It matches and removes a preceding feature cycle only when its
 * ovulation standard deviation is smaller than the held cycle's, then holds it.
 */
package app.measure;

import dorrador.BiologicalCycle;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import org.jetbrains.annotations.NotNull;

final class EarlierStartFilter extends Lambda<Boolean> implements Function1<BiologicalCycle, Boolean> {
    final BiologicalCycle cycle;
    final Ref.ObjectRef<BiologicalCycle> holder;

    @Override
    public final Boolean invoke(@NotNull BiologicalCycle it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean var10000;
        // The holder is shared with the earlier filters, so a peak candidate must beat an FSH or
        // LH rise cycle already chosen.
        if(it.precedes(this.cycle) && it.getOvulation().standardDeviation() < this.holder.element.getOvulation().standardDeviation()) {
            this.holder.element = it;
            var10000 = true;
        } else {
            var10000 = false;
        }

        return Boolean.valueOf(var10000);
    }

    EarlierStartFilter(BiologicalCycle var1, Ref.ObjectRef<BiologicalCycle> var2) {
        super(1);
        this.cycle = var1;
        this.holder = var2;
    }
}
