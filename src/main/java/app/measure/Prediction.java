/*
 * An immutable parcelable record of four double estimates and the PredictionMethod behind them.
 * equals, hashCode and toString cover all five fields. The parcel format is the four doubles in
 * declared order followed by the method's constant name, and createFromParcel reads them back in
 * exactly that order. EMPTY, all zeros with Unknown, is one shared instance returned by both
 * empty() methods.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Prediction implements Parcelable {

    public static final Creator<Prediction> CREATOR =
            new Creator<Prediction>() {
                @Override
                public Prediction createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    // valueOf resolves the stored name. A name that matches no constant throws
                    // IllegalArgumentException, and a null string throws NullPointerException.
                    return new Prediction(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), PredictionMethod.valueOf(parcel.readString()));
                }

                @Override
                public Prediction[] newArray(int i) {
                    return new Prediction[i];
                }
            };

    public static final PredictionFactory FACTORY = new PredictionFactory(null);
    /**
     * Shared freely; every field is final, so no caller can change it.
     */
    private static final Prediction EMPTY = new Prediction(0, 0, 0, 0, PredictionMethod.Unknown);

    public static final Prediction empty() {
        return EMPTY;
    }

    private final double menstruation;
    private final double ovulation;
    private final double fertility;
    private final double pregnancy;

    private final PredictionMethod method;

    /**
     * Only method is required to be non-null; the doubles are not range-checked.
     */
    public Prediction(double menstruation, double ovulation, double fertility, double pregnancy, PredictionMethod method) {
        Intrinsics.checkNotNullParameter(method, "method");
        this.menstruation = menstruation;
        this.ovulation = ovulation;
        this.fertility = fertility;
        this.pregnancy = pregnancy;
        this.method = method;
    }

    public final double getMenstruation() {
        return menstruation;
    }

    public final double getOvulation() {
        return ovulation;
    }

    public final double getFertility() {
        return fertility;
    }

    public final double getPregnancy() {
        return pregnancy;
    }

    public final PredictionMethod getMethod() {
        return method;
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
        if (!(other instanceof Prediction)) {
            return false;
        }
        Prediction prediction = (Prediction) other;
        // Double.equals semantics: NaN fields match each other, while 0.0 and −0.0 do not.
        if (!Intrinsics.areEqual(Double.valueOf(this.menstruation), Double.valueOf(prediction.menstruation))) {
            return false;
        }
        if (!Intrinsics.areEqual(Double.valueOf(this.ovulation), Double.valueOf(prediction.ovulation))) {
            return false;
        }
        if (!Intrinsics.areEqual(Double.valueOf(this.fertility), Double.valueOf(prediction.fertility))) {
            return false;
        }
        if (!Intrinsics.areEqual(Double.valueOf(this.pregnancy), Double.valueOf(prediction.pregnancy))) {
            return false;
        }
        return this.method == prediction.method;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. Enum hashCode is identity-based, so hash values
        // differ between runs.
        return (((((((Double.hashCode(this.menstruation) * 31) + Double.hashCode(this.ovulation)) * 31) + Double.hashCode(this.fertility)) * 31) + Double.hashCode(this.pregnancy)) * 31) + this.method.hashCode();
    }

    @Override
    public String toString() {
        return "Prediction(menstruation=" + this.menstruation + ", ovulation=" + this.ovulation + ", fertility=" + this.fertility + ", pregnancy=" + this.pregnancy + ", method=" + this.method + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeDouble(this.menstruation);
        out.writeDouble(this.ovulation);
        out.writeDouble(this.fertility);
        out.writeDouble(this.pregnancy);
        // Stores the constant's name rather than its ordinal. Reordering constants keeps old
        // parcels readable, but renaming one breaks them.
        out.writeString(this.method.name());
    }

    public static final class PredictionFactory {
        private PredictionFactory() {
        }

        public /* synthetic */ PredictionFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Prediction empty() {
            return Prediction.empty();
        }
    }

}
