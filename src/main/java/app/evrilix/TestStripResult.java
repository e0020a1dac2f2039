/*
 * Bundles a whole strip reading: version and name strings, the per-pad results, how the strip was
 * detected, and optional capture and result images. It moves through a Parcel with a
 * length-prefixed array of pad results and can be written as JSON under the Gson names. Two
 * lookups select pads by name: getTestResult finds the "test" pad, and getRelativeResult combines
 * the "test", "control" and "blank" pads into a new result that expresses the test value as a
 * percentage of the span from blank to control.
 */
package app.evrilix;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import activities.PhotoItem;
import app.measure.PhysicalValue;
import com.evvazo.capture.DetectionType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import imaging.SampleRegion;
import com.google.gson.annotations.SerializedName;

public final class TestStripResult implements Parcelable {
    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<TestStripResult> CREATOR = new Parcelable.Creator<TestStripResult>() {
        @Override
        public final TestStripResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Fields come off the parcel in the same order writeToParcel puts them on, and any
            // mismatch shifts every later read.
            String version = parcel.readString();
            String name = parcel.readString();
            int count = parcel.readInt();
            PadResult[] results = new PadResult[count];
            for (int i = 0; i != count; i++) {
                // Each pad is read with PadResult.CREATOR directly, with no class header per item.
                // This matches writeToParcel, which calls each pad's own writeToParcel.
                results[i] = PadResult.CREATOR.createFromParcel(parcel);
            }
            DetectionType detectionType = DetectionType.valueOf(parcel.readString());
            PhotoItem captureImage = (PhotoItem) parcel.readParcelable(TestStripResult.class.getClassLoader());
            PhotoItem resultImage = (PhotoItem) parcel.readParcelable(TestStripResult.class.getClassLoader());
            return new TestStripResult(version, name, results, detectionType, captureImage, resultImage);
        }

        @Override
        public final TestStripResult[] newArray(int size) {
            return new TestStripResult[size];
        }
    };
    /**
     * A mask of 48 is 16 plus 32, so both images of the shared empty instance are null.
     */
    private static final TestStripResult EMPTY = new TestStripResult("", "", new PadResult[0],
            DetectionType.Manual, null, null, 48, null);

    @SerializedName("captureImage")
    private final PhotoItem captureImage;

    @SerializedName("detectionType")
    private final DetectionType detectionType;

    @SerializedName("name")
    private final String name;

    @SerializedName("resultImage")
    private final PhotoItem resultImage;

    @SerializedName("results")
    private final PadResult[] results;

    @SerializedName("version")
    private final String version;

    /**
     * Only version, name, results and detectionType are checked for null; both images may be null.
     */
    public TestStripResult(String version, String name, PadResult[] results, DetectionType detectionType,
            PhotoItem captureImage, PhotoItem resultImage) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(results, "results");
        Intrinsics.checkNotNullParameter(detectionType, "detectionType");
        this.version = version;
        this.name = name;
        this.results = results;
        this.detectionType = detectionType;
        this.captureImage = captureImage;
        this.resultImage = resultImage;
    }

    // Bits 16 and 32 of the mask mark the images as defaulted to null.
    public TestStripResult(String version, String name, PadResult[] results, DetectionType detectionType,
            PhotoItem captureImage, PhotoItem resultImage, int mask, DefaultConstructorMarker marker) {
        this(version, name, results, detectionType,
                (mask & 16) != 0 ? null : captureImage,
                (mask & 32) != 0 ? null : resultImage);
    }

    public static final class Companion {
        private Companion() {
        }

        public final TestStripResult getEmpty() {
            return TestStripResult.EMPTY;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final PhotoItem getCaptureImage() {
        return this.captureImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final DetectionType getDetectionType() {
        return this.detectionType;
    }

    public final PhotoItem getResultImage() {
        return this.resultImage;
    }

    public final PadResult[] getResults() {
        return this.results;
    }

    /**
     * Scans results in array order and returns the first pad named "test", or null when none
     * matches or the array is empty.
     */
    public final PadResult getTestResult() {
        PadResult padResult;
        PadResult[] padResultArr = this.results;
        int length = padResultArr.length;
        int n = 0;
        while (true) {
            if (n >= length) {
                padResult = null;
                break;
            }
            padResult = padResultArr[n];
            if (Intrinsics.areEqual(padResult.getName(), "test")) {
                break;
            }
            n++;
        }
        return padResult;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Example: blank mean 2, control mean 12 and test mean 7 give (7 - 2) * 100 / (12 - 2) = 50.
     * For control and blank, the first pad with each name is used.
     */
    public final PadResult getRelativeResult() {
        PadResult testResult = getTestResult();
        PadResult[] padResultArr = this.results;
        int length = padResultArr.length;
        PadResult padResult = null;
        int n2 = 0;
        while (true) {
            if (n2 >= length) {
                padResult = null;
                break;
            }
            padResult = padResultArr[n2];
            if (Intrinsics.areEqual(padResult.getName(), "control")) {
                break;
            } else {
                n2++;
            }
        }
        PhysicalValue value = padResult == null ? null : padResult.getValue();
        PadResult[] padResultArr2 = this.results;
        int length2 = padResultArr2.length;
        int n3 = 0;
        PadResult padResult2 = null;
        while (true) {
            if (n3 >= length2) {
                padResult2 = null;
                break;
            }
            padResult2 = padResultArr2[n3];
            if (Intrinsics.areEqual(padResult2.getName(), "blank")) {
                break;
            } else {
                n3++;
            }
        }
        PhysicalValue value2 = padResult2 == null ? null : padResult2.getValue();
        // If any of the three pads is missing, the method logs a warning and returns null, so
        // callers must handle null.
        if (!(testResult != null && value != null && value2 != null)) {
            Log.w("TestStripResult", "EventResult does not contain test strip values");
            return null;
        } else {
            // A blank above the control is only logged; the calculation still runs, with a
            // negative divisor.
            if (value.getMean() < value2.getMean()) {
                Log.e("TestStripResult", "Blank value " + value2.toRangeString()
                        + " higher than control value " + value.toRangeString());
            }
        }
        // Falls back to a divisor of 1 when control and blank are equal.
        double d = value.getMean() == value2.getMean() ? 1.0d : 0.0d;
        // With control and blank both at 5 and test at 8, the divisor stays 1 and the result is (8
        // - 5) * 100 / 1 = 300.
        double d2 = 1.0d;
        if (d == 0.0d) {
            d2 = value.getMean() - value2.getMean();
        }
        double mean = testResult.getValue().getMean() - value2.getMean();
        // The new result is named "relative" and keeps the test pad's variance, error, color and
        // rgb unchanged, with an empty sample region.
        return new PadResult("relative",
                PhysicalValue.FACTORY.create((mean * 100.0d) / d2, testResult.getValue().getVariance()),
                testResult.getError(), testResult.getColor(), testResult.getRgb(),
                SampleRegion.Companion.empty());
    }

    @Override
    public void writeToParcel(Parcel out, int n) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.version);
        out.writeString(this.name);
        PadResult[] padResultArr = this.results;
        int length = padResultArr.length;
        // The count is written before the pads so the reader can size its array before reading
        // them.
        out.writeInt(length);
        for (int i = 0; i != length; i++) {
            padResultArr[i].writeToParcel(out, n);
        }
        out.writeString(this.detectionType.name());
        // writeParcelable accepts null, so an absent image is written as null and read back as
        // null.
        out.writeParcelable(this.captureImage, n);
        out.writeParcelable(this.resultImage, n);
    }

    public final String getName() {
        return this.name;
    }
}
