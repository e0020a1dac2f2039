/*
 * Holds what ColorSpaceConverter.buildEvaluation returns: a grid of Float4 values indexed by row,
 * then column, each holding x, y, interpolated z and v. It also holds the red, green and blue
 * values of the visited pixels as three flat arrays in scan order. All four are null-checked and
 * stored without copying, and the getters return those same arrays.
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

public final class ComputationResult {
    public final Float4[][] getEvaluation() {
        return evaluation;
    }
    public final double[] getSampleB() {
        return sampleB;
    }
    public final double[] getSampleG() {
        return sampleG;
    }
    public final double[] getSampleR() {
        return sampleR;
    }
    private final Float4[][] evaluation;
    private final double[] sampleR;
    private final double[] sampleG;
    private final double[] sampleB;

    public ComputationResult(Float4[][] evaluation, double[] sampleR, double[] sampleG, double[] sampleB) {
        super();
        Intrinsics.checkNotNullParameter(evaluation, "evaluation");
        Intrinsics.checkNotNullParameter(sampleR, "sampleR");
        Intrinsics.checkNotNullParameter(sampleG, "sampleG");
        Intrinsics.checkNotNullParameter(sampleB, "sampleB");
        this.evaluation = evaluation;
        this.sampleR = sampleR;
        this.sampleG = sampleG;
        this.sampleB = sampleB;
    }
}
