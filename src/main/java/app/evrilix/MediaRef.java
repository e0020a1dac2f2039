/*
 * Describes one captured media item by path, capture kind and MIME type, and carries it between
 * Android components in a Parcel. writeToParcel and CREATOR work as a pair: the writer puts three
 * strings in a fixed order and the creator reads them back in that same order. Any field added to
 * one must be added to the other at the same position.
 */
package app.evrilix;

import android.os.Parcel;
import android.os.Parcelable;

import activities.CaptureKind;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaRef implements Parcelable {
    public static final Parcelable.Creator<MediaRef> CREATOR;
    private final CaptureKind kind;
    private final String mimeType;
    private final String path;

    static {
        new Companion(null);
        CREATOR = new Parcelable.Creator<MediaRef>() {
            @Override
            public final MediaRef createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // The kind travels as its enum name, and valueOf throws if the parcel holds a name
                // that CaptureKind does not have.
                return new MediaRef(parcel.readString(), CaptureKind.valueOf(parcel.readString()),
                        parcel.readString());
            }

            @Override
            public final MediaRef[] newArray(int size) {
                return new MediaRef[size];
            }
        };
    }

    /**
     * All three arguments are checked, so a null for any of them throws at construction.
     */
    public MediaRef(String path, CaptureKind kind, String mimeType) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        this.path = path;
        this.kind = kind;
        this.mimeType = mimeType;
    }

    public final CaptureKind getKind() {
        return this.kind;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int n) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.path);
        out.writeString(this.kind.name());
        out.writeString(this.mimeType);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
