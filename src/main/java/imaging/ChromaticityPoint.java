/*
 * Holds an immutable pair of double coordinates, x and y, that travels between components as a
 * Parcel and to or from JSON through Gson under the keys "x" and "y". The parcel carries no field
 * names, so the creator and writeToParcel must keep the same order: x, then y. Equality and
 * hashing both use the double values.
 */
package imaging;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class ChromaticityPoint implements Parcelable {

    public static final Parcelable.Creator<ChromaticityPoint> CREATOR = new Parcelable.Creator<ChromaticityPoint>() {
        @Override
        public ChromaticityPoint createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the first double read becomes x and the
            // second becomes y, matching the order in writeToParcel.
            return new ChromaticityPoint(parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public ChromaticityPoint[] newArray(int i) {
            return new ChromaticityPoint[i];
        }
    };
    @com.google.gson.annotations.SerializedName("x")
    private final double x;
    @com.google.gson.annotations.SerializedName("y")
    private final double y;

    public ChromaticityPoint(double d, double d2) {
        this.x = d;
        this.y = d2;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChromaticityPoint)) {
            return false;
        }
        ChromaticityPoint chromaticityPoint = (ChromaticityPoint) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with Double.hashCode in hashCode.
        if (Double.compare(this.x, chromaticityPoint.x) != 0) {
            return false;
        }
        return Double.compare(this.y, chromaticityPoint.y) == 0;
    }

    public int hashCode() {
        return (Double.hashCode(this.x) * 31) + Double.hashCode(this.y);
    }

    public String toString() {
        double d = this.x;
        double d2 = this.y;
        return "Color(x=" + d + ", y=" + d2 + ")";
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeDouble(this.x);
        parcel.writeDouble(this.y);
    }
}
