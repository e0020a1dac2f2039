/*
 * Prediction sources, each with a flag and a relevance switch. Unknown's flag is 0, and every
 * other flag is a distinct power of two from 2 to 32. Unknown and CycleLength pass mask bit 2,
 * which forces relevant to false. The other four are relevant.
 */
package app.measure;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum PredictionMethod {
    Unknown(0, false, 2, null), CycleLength(2, false, 2, null), Menstruation(4, true), FshFeature(8, true), LhRise(16, true), LhPeak(32, true);

    private final boolean relevant;
    private final int flag;

    PredictionMethod(int flag, boolean relevant) {
        this.flag = flag;
        this.relevant = relevant;
    }

    PredictionMethod(int flag, boolean b, int mask, DefaultConstructorMarker marker) {
        // With mask bit 2 set, the given boolean is ignored and false is used.
        this(flag, (mask & 2) != 0 ? false : b);
    }

    public final boolean isRelevant() {
        return this.relevant;
    }

    public final int getFlag() {
        return this.flag;
    }
}
