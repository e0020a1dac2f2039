/*
 * Predicate for removeAll over the LH rise feature cycles in CyclePredictor.recalculateCycles. A
 * feature cycle matches, and so is removed, only when it precedes the target cycle and its
 * ovulation standard deviation is below that of the cycle currently held; it then becomes the held
 * cycle.
 */
package app.measure;

import dorrador.BiologicalCycle;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import org.jetbrains.annotations.NotNull;

final class EarlierOverlapFilter extends Lambda<Boolean> implements Function1<BiologicalCycle, Boolean> {
    final BiologicalCycle cycle;
    final Ref.ObjectRef<BiologicalCycle> holder;

    @Override
    public final Boolean invoke(@NotNull BiologicalCycle it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean var10000;
        // Removal happens only together with replacing the holder, so preceding candidates with a
        // wider ovulation remain for later cycles.
        if(it.precedes(this.cycle) && it.getOvulation().standardDeviation() < this.holder.element.getOvulation().standardDeviation()) {
            this.holder.element = it;
            var10000 = true;
        } else {
            var10000 = false;
        }

        return Boolean.valueOf(var10000);
    }

    EarlierOverlapFilter(BiologicalCycle var1, Ref.ObjectRef<BiologicalCycle> var2) {
        super(1);
        this.cycle = var1;
        this.holder = var2;
    }
}
