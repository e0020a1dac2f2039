/*
 * Pairs a document revision with its status string, filled by Gson from rev and status, and passes
 * it as a Parcelable. writeToParcel writes the revision and then the status, and
 * RevisionStatusCreator reads them in the same order. Document relies on this when it parcels its
 * revision list entry by entry with no separators. equals and hashCode use both fields.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds data of a document's revision status.
 * */
public final class RevisionStatus implements Parcelable {

    @NonNull
    public static final Companion Companion = new Companion(null);

    @SerializedName("rev")
    @NonNull
    private final String revision;

    @SerializedName("status")
    @NonNull
    private final String status;

    @NonNull
    public static final Creator<RevisionStatus> CREATOR = new RevisionStatusCreator();

    /**
     * @constructor
     * @param revision Revision of the document.
     * @param status Status of the revision.
     * */
    public RevisionStatus(@NonNull String revision, @NonNull String status) {
        // Both strings are checked before assignment, so a parcel with a null string makes
        // createFromParcel throw rather than build a partial status.
        Intrinsics.checkNotNullParameter(revision, "revision");
        Intrinsics.checkNotNullParameter(status, "status");
        this.revision = revision;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.revision);
        out.writeString(this.status);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RevisionStatus)) {
            return false;
        }
        RevisionStatus status = (RevisionStatus) other;
        if (!Intrinsics.areEqual(this.revision, status.revision)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, status.status)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.revision.hashCode();
        // Example: revision "a" and status "b" give 97 * 31 + 98 = 3105.
        result = (result * 31) + this.status.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The label reads DocumentRevisionStatus rather than the class name.
        return "DocumentRevisionStatus(" +
                "revision=" + this.revision + ", " +
                "status=" + this.status + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class RevisionStatusCreator implements Creator<RevisionStatus> {

        public final RevisionStatus createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The first readString becomes the revision because Java evaluates arguments left to
            // right, which matches the write order.
            return new RevisionStatus(parcel.readString(), parcel.readString());
        }

        public final RevisionStatus[] newArray(int size) {
            return new RevisionStatus[size];
        }
    }
}
