/*
 * Predicate for removeAll over the FSH feature cycles, the first filter in each merge step of
 * CyclePredictor.recalculateCycles. Every feature cycle that precedes the target matches, is
 * removed and becomes the held cycle, so the last one visited wins.
 */
package app.measure;

import dorrador.BiologicalCycle;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import org.jetbrains.annotations.NotNull;

final class OverlapFilter extends Lambda<Boolean> implements Function1<BiologicalCycle, Boolean> {
    final BiologicalCycle cycle;
    final Ref.ObjectRef<BiologicalCycle> holder;

    @Override
    public final Boolean invoke(@NotNull BiologicalCycle it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean var10000;
        if(it.precedes(this.cycle)) {
            this.holder.element = it;
            var10000 = true;
        } else {
            var10000 = false;
        }

        return Boolean.valueOf(var10000);
    }

    OverlapFilter(BiologicalCycle var1, Ref.ObjectRef<BiologicalCycle> var2) {
        super(1);
        this.cycle = var1;
        this.holder = var2;
    }
}
