/*
 * Represents an opaque RGB color as three int channels, normally 0 to 255, that can be parcelled,
 * serialized by Gson, and converted to and from Android packed ARGB ints. maxChannelDifference
 * compares raw channels. differenceTo instead hands both colors to Companion.deltaE, which scales
 * them to 0..1, converts them through toCielab and toPerceptual, and takes a Euclidean distance.
 * luminance follows its own linearization path. The Companion holds only stateless helpers.
 */
package imaging;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class CiColor implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<CiColor> CREATOR;
    private static final CiColor BLACK;

    @com.google.gson.annotations.SerializedName("red")
    private final int red;
    @com.google.gson.annotations.SerializedName("green")
    private final int green;
    @com.google.gson.annotations.SerializedName("blue")
    private final int blue;

    static {
        CREATOR = new Parcelable.Creator<CiColor>() {
            @Override
            public CiColor createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                return new CiColor(parcel.readInt(), parcel.readInt(), parcel.readInt());
            }

            @Override
            public CiColor[] newArray(int i) {
                return new CiColor[i];
            }
        };
        BLACK = new CiColor(0, 0, 0);
        new CiColor(0, 128, 255);
        new CiColor(201, 112, 144);
        new CiColor(124, 85, 115);
        new CiColor(255, 255, 255);
        new CiColor(230, 230, 230);
    }

    public static final CiColor getBlack() {
        return BLACK;
    }

    /**
     * Channels are stored as given, with no range check; only Companion.fromDoubles clamps to
     * 0..255.
     */
    public CiColor(int i, int i2, int i3) {
        this.red = i;
        this.green = i2;
        this.blue = i3;
    }

    public final int getRed() {
        return this.red;
    }

    public final int getGreen() {
        return this.green;
    }

    public final int getBlue() {
        return this.blue;
    }

    public final int toArgb() {
        return Color.argb(255, this.red, this.green, this.blue);
    }

    public final int maxChannelDifference(CiColor other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Returns the largest absolute per-channel gap: (10,20,30) against (15,5,30) gives max(5,
        // 15, 0) = 15.
        return Math.max(Math.abs(this.red - other.red), Math.max(Math.abs(this.green - other.green), Math.abs(this.blue - other.blue)));
    }

    public final double differenceTo(CiColor other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return Companion.deltaE(this, other);
    }

    public final double luminance() {
        // The three weights sum to 1.0, so black gives 0 and white, whose channels each linearize
        // to 1, gives 1.
        return (linearChannel(this.red) * 0.2126d) + (linearChannel(this.green) * 0.7152d) + (linearChannel(this.blue) * 0.0722d);
    }

    private final double linearChannel(int i) {
        // Channel values up to 0.03928 take the straight segment. Channel 128 gives 128/255 ≈
        // 0.502, which is above it, so the result is ((0.502 + 0.055) / 1.055)^2.4 ≈ 0.216.
        double d = i / 255.0d;
        return d <= 0.03928d ? d / 12.92d : Math.pow((d + 0.055d) / 1.055d, 2.4d);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CiColor)) {
            return false;
        }
        CiColor ciColor = (CiColor) obj;
        if (this.red != ciColor.red) {
            return false;
        }
        if (this.green != ciColor.green) {
            return false;
        }
        return this.blue == ciColor.blue;
    }

    @Override
    public int hashCode() {
        return (this.red * 31 + this.green) * 31 + this.blue;
    }

    @Override
    public String toString() {
        return "CiColor(red=" + this.red + ", green=" + this.green + ", blue=" + this.blue + ")";
    }

    /**
     * Writes red, green and blue in the order createFromParcel reads them back.
     */
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeInt(this.red);
        parcel.writeInt(this.green);
        parcel.writeInt(this.blue);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CiColor getBlack() {
            return CiColor.getBlack();
        }

        public final CiColor fromArgb(int i) {
            return new CiColor(Color.red(i), Color.green(i), Color.blue(i));
        }

        public final CiColor fromDoubles(double d, double d2, double d3) {
            return new CiColor(clampChannel(d), clampChannel(d2), clampChannel(d3));
        }

        /**
         * Rounds half up into 0..255: 254.6 becomes 255, 12.4 becomes 12, 12.5 becomes 13, and
         * values outside the range are pinned to the nearer limit. NaN fails both comparisons, and
         * the int cast turns it into 0.
         */
        private final int clampChannel(double d) {
            if (d > 255.0d) {
                return 255;
            }
            if (d < 0.0d) {
                return 0;
            }
            return (int) (d + 0.5d);
        }

        // Euclidean distance in the perceptual space, normalized by its maximum.
        public final double deltaE(CiColor first, CiColor second) {
            Intrinsics.checkNotNullParameter(first, "first");
            Intrinsics.checkNotNullParameter(second, "second");
            // Each channel is divided by 255 so toPerceptual receives sRGB components in 0..1.
            // Equal colors give exactly 0, and swapping the two arguments gives the same result.
            LabColor perceptual = toPerceptual(first.getRed() / 255.0d, first.getGreen() / 255.0d, first.getBlue() / 255.0d);
            LabColor perceptual2 = toPerceptual(second.getRed() / 255.0d, second.getGreen() / 255.0d, second.getBlue() / 255.0d);
            return Math.sqrt(Math.pow(perceptual.getLightness() - perceptual2.getLightness(), 2.0d) + Math.pow(perceptual.getLabA() - perceptual2.getLabA(), 2.0d) + Math.pow(perceptual.getLabB() - perceptual2.getLabB(), 2.0d)) / 374.2325480232846d;
        }

        // Maps CIELAB to a logarithmically compressed, rotated color space.
        private final LabColor toPerceptual(double d, double d2, double d3) {
            // Lightness is log-compressed on its own. If either a or b is zero, both chroma
            // components become zero, which also prevents the division by sqrt below when both are
            // zero.
            LabColor cielab = toCielab(d, d2, d3);
            double log = Math.log((cielab.getLightness() * 0.0158d) + 1.0d) * 105.51d;
            if (cielab.getLabA() == 0.0d || cielab.getLabB() == 0.0d) {
                return new LabColor(log, 0.0d, 0.0d);
            }
            // The a/b plane is rotated by a fixed matrix, and the rotated b axis is then scaled by
            // 0.7.
            double a = (cielab.getLabA() * 0.961261695938319d) + (cielab.getLabB() * 0.275637355816999d);
            double b = (((-cielab.getLabA()) * 0.275637355816999d) + (cielab.getLabB() * 0.961261695938319d)) * 0.7d;
            double sqrt = Math.sqrt((a * a) + (b * b));
            // The chroma radius is log-compressed. Multiplying each rotated component by log2 /
            // sqrt keeps its direction and replaces only its length.
            double log2 = Math.log((sqrt * 0.045d) + 1.0d) / 0.045d;
            return new LabColor(log, (a * log2) / sqrt, (b * log2) / sqrt);
        }

        public final LabColor toCielab(double d, double d2, double d3) {
            // Each sRGB component in 0..1 is gamma-expanded to linear light. The matrix rows below
            // then form X, Y and Z, and each is divided by the matching reference-white component.
            double gammaExpand = gammaExpand(d);
            double gammaExpand2 = gammaExpand(d2);
            double gammaExpand3 = gammaExpand(d3);
            double labPivot = labPivot(((0.4124564d * gammaExpand) + (0.3575761d * gammaExpand2) + (0.1804375d * gammaExpand3)) / 0.95047d, 0.13793103448275862d, 0.12841854934601665d, 0.008856451679035631d);
            double labPivot2 = labPivot(((0.2126729d * gammaExpand) + (0.7151522d * gammaExpand2) + (0.072175d * gammaExpand3)) / 1.0d, 0.13793103448275862d, 0.12841854934601665d, 0.008856451679035631d);
            double labPivot3 = labPivot(((gammaExpand * 0.0193339d) + (gammaExpand2 * 0.119192d) + (gammaExpand3 * 0.9503041d)) / 1.08883d, 0.13793103448275862d, 0.12841854934601665d, 0.008856451679035631d);
            // White (1,1,1) gives pivots of about 1, so L ≈ 100 and a ≈ b ≈ 0. Black gives each
            // pivot 0 / 0.1284 + 0.1379 = 0.1379, so L = 116 × 0.1379 − 16 ≈ 0 and a = b = 0.
            double d5 = (116.0d * labPivot2) - 16.0d;
            return new LabColor(d5, (labPivot - labPivot2) * 500.0d, 200.0d * (labPivot2 - labPivot3));
        }

        private final double gammaExpand(double d) {
            return d <= 0.04045d ? d / 12.92d : Math.pow((d + 0.055d) / 1.055d, 2.4d);
        }

        // Cube root above the threshold, linear segment below it.
        private final double labPivot(double d, double d2, double d3, double d4) {
            // d4 is the threshold, d3 the divisor and d2 the offset of the linear segment; every
            // call in toCielab passes the same three constants.
            return d > d4 ? Math.pow(d, 0.3333333333333333d) : (d / d3) + d2;
        }
    }
}
