/*
 * Pairs two float arrays, a calibration set and a conversion set, and gives them equals, hashCode
 * and toString. The constructor rejects null for either array but sets no limit on length. Both
 * getters return the stored arrays themselves, so a caller who writes into them changes this
 * object.
 */
package app.evrilix;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class PadConfiguration {
    private final float[] calibration;
    private final float[] conversion;

    public PadConfiguration(float[] calibration, float[] conversion) {
        Intrinsics.checkNotNullParameter(calibration, "calibration");
        Intrinsics.checkNotNullParameter(conversion, "conversion");
        this.calibration = calibration;
        this.conversion = conversion;
    }

    public final float[] getCalibration() {
        return this.calibration;
    }

    public final float[] getConversion() {
        return this.conversion;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PadConfiguration)) {
            return false;
        }
        PadConfiguration that = (PadConfiguration) other;
        if (!Intrinsics.areEqual(this.calibration, that.calibration)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.conversion, that.conversion)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (Arrays.hashCode(this.calibration) * 31) + Arrays.hashCode(this.conversion);
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element, so a calibration of {1.0f, 2.0f} shows as [1.0,
        // 2.0].
        return "PadConfiguration(calibration=" + Arrays.toString(this.calibration) + ", conversion="
                + Arrays.toString(this.conversion) + ")";
    }
}
