package app.chart;

import java.util.Date;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultStateCreator extends Lambda<CycleDay> implements Function1<Date, CycleDay> {
    public static final DefaultStateCreator instance = new DefaultStateCreator();

    DefaultStateCreator() {
        super(1);
    }

    @Override
    public final CycleDay invoke(Date at) {
        // Every day gets the same defaults, built from Integer.MIN_VALUE and the default action states.
        return CycleDay.Companion.create(at, Integer.MIN_VALUE, ActionStates.companion.getDefault());
    }
}
