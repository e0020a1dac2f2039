/*
 * Immutable triple of doubles, a lightness and two chroma components a and b, produced by
 * CiColor's toCielab and toPerceptual conversions. equals compares each field with Double.compare,
 * so NaN equals NaN and 0.0 differs from -0.0. hashCode combines Double.hashCode of the same three
 * fields in the same order, which keeps the two consistent.
 */
package imaging;

import kotlin.jvm.internal.Intrinsics;

public final class LabColor {

    private final double lightness;
    private final double labA;
    private final double labB;

    public LabColor(double d, double d2, double d3) {
        this.lightness = d;
        this.labA = d2;
        this.labB = d3;
    }

    public final double getLabA() {
        return this.labA;
    }

    public final double getLabB() {
        return this.labB;
    }

    public final double getLightness() {
        return this.lightness;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LabColor)) {
            return false;
        }
        LabColor labColor = (LabColor) obj;
        if (Double.compare(this.lightness, labColor.lightness) != 0) {
            return false;
        }
        if (Double.compare(this.labA, labColor.labA) != 0) {
            return false;
        }
        return Double.compare(this.labB, labColor.labB) == 0;
    }

    public int hashCode() {
        return (((Double.hashCode(this.lightness) * 31) + Double.hashCode(this.labA)) * 31) + Double.hashCode(this.labB);
    }

    public String toString() {
        double d = this.lightness;
        double d2 = this.labA;
        double d3 = this.labB;
        return "LabColor(L=" + d + ", a=" + d2 + ", b=" + d3 + ")";
    }
}
