/*
 * Records the measured outcome for one pad: a name, a physical value, an error figure, a
 * chromaticity point, a color and the sampled region. It can travel in a Parcel, be turned into
 * JSON through the Gson field names, and be sorted by measured value. Equality looks at all six
 * fields while ordering looks only at the value, so two results with different names can compare
 * as 0 and still not be equal.
 */
package app.evrilix;

import android.os.Parcel;
import android.os.Parcelable;

import app.measure.PhysicalValue;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import imaging.ChromaticityPoint;
import imaging.CiColor;
import imaging.SampleRegion;
import com.google.gson.annotations.SerializedName;

public final class PadResult implements Comparable<PadResult>, Parcelable {
    public static final Companion Companion = new Companion(null);
    /**
     * Reads fields in exactly the order writeToParcel writes them: name, value, error, color, rgb,
     * area. A nested parcelable that comes back null makes the constructor's null checks throw.
     */
    public static final Parcelable.Creator<PadResult> CREATOR = new Parcelable.Creator<PadResult>() {
        @Override
        public final PadResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new PadResult(parcel.readString(),
                    (PhysicalValue) parcel.readParcelable(PadResult.class.getClassLoader()),
                    parcel.readDouble(),
                    (ChromaticityPoint) parcel.readParcelable(PadResult.class.getClassLoader()),
                    (CiColor) parcel.readParcelable(PadResult.class.getClassLoader()),
                    (SampleRegion) parcel.readParcelable(PadResult.class.getClassLoader()));
        }

        @Override
        public final PadResult[] newArray(int size) {
            return new PadResult[size];
        }
    };
    /**
     * Shared placeholder with a zero value, zero error, a chromaticity of (0, 0), black and an
     * empty region, reached through Companion.getEmpty().
     */
    private static final PadResult EMPTY = new PadResult("Examplelab-Empty", PhysicalValue.FACTORY.zero(), 0.0d,
            new ChromaticityPoint(0.0d, 0.0d), CiColor.Companion.getBlack(), SampleRegion.Companion.empty());

    /**
     * The SerializedName keys fix the JSON names, so renaming a Java field does not change the
     * JSON that is stored or exchanged.
     */
    @SerializedName("area")
    private final SampleRegion area;

    @SerializedName("color")
    private final ChromaticityPoint color;

    @SerializedName("error")
    private final double error;

    @SerializedName("name")
    private final String name;

    @SerializedName("rgb")
    private final CiColor rgb;

    @SerializedName("value")
    private final PhysicalValue value;

    /**
     * Every reference argument must be non-null; error is a primitive and accepts any double, NaN
     * included.
     */
    public PadResult(String name, PhysicalValue value, double error, ChromaticityPoint color, CiColor rgb,
            SampleRegion area) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(rgb, "rgb");
        Intrinsics.checkNotNullParameter(area, "area");
        this.name = name;
        this.value = value;
        this.error = error;
        this.color = color;
        this.rgb = rgb;
        this.area = area;
    }

    public static final class Companion {
        private Companion() {
        }

        public final PadResult getEmpty() {
            return PadResult.EMPTY;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final PhysicalValue getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PadResult)) {
            return false;
        }
        PadResult that = (PadResult) other;
        if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, that.value)) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0.
        if (Double.compare(this.error, that.error) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.color, that.color)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rgb, that.rgb)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.area, that.area)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(PadResult other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return this.value.compareTo(other.value);
    }

    public final SampleRegion getArea() {
        return this.area;
    }

    @Override
    public int hashCode() {
        // Combines the six field hashes with multiplier 31, in the same order equals checks them.
        return (((((((((this.name.hashCode() * 31) + this.value.hashCode()) * 31) + Double.hashCode(this.error)) * 31)
                + this.color.hashCode()) * 31) + this.rgb.hashCode()) * 31) + this.area.hashCode();
    }

    public final ChromaticityPoint getColor() {
        return this.color;
    }

    public final double getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "PadResult(name=" + this.name + ", value=" + this.value + ", error=" + this.error + ", color="
                + this.color + ", rgb=" + this.rgb + ", area=" + this.area + ")";
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public void writeToParcel(Parcel out, int n) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.name);
        out.writeParcelable(this.value, n);
        out.writeDouble(this.error);
        out.writeParcelable(this.color, n);
        out.writeParcelable(this.rgb, n);
        out.writeParcelable(this.area, n);
    }

    public final CiColor getRgb() {
        return this.rgb;
    }
}
