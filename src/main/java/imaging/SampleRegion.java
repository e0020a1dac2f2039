/*
 * Holds a pad sample rectangle as four immutable ints and carries it across Android parcels. Width
 * and height are differences of the exclusive edges, so new SampleRegion(1, 2, 3, 4) is 1 by 1
 * pixel. writeToParcel and CREATOR must use the same field order as the constructor: left, right,
 * top, bottom.
 */
package imaging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The rectangle of a pad sample in image pixels (right and bottom exclusive).
 */
public final class SampleRegion implements Parcelable {
    public static final Companion Companion = new Companion();

    public static final Creator<SampleRegion> CREATOR = new Creator<SampleRegion>() {
        @Override
        public SampleRegion createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads line up with the
            // constructor's left, right, top, bottom and with the order writeToParcel writes.
            return new SampleRegion(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public SampleRegion[] newArray(int size) {
            return new SampleRegion[size];
        }
    };

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public SampleRegion(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(left);
        out.writeInt(right);
        out.writeInt(top);
        out.writeInt(bottom);
    }

    @Override
    public String toString() {
        // Prints left, top, right, bottom, which differs from the constructor's left, right, top,
        // bottom order.
        return "SampleRegion(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public SampleRegion empty() {
            // All four edges are zero, so width and height are both 0.
            return new SampleRegion(0, 0, 0, 0);
        }
    }
}
