/*
 * Holds one row of a document listing, made of three required strings: id, key and revision. Gson
 * maps id and key through SerializedName. writeToParcel writes the three strings in order, and
 * DocumentListCreator reads them back in that order to build a new row. DocumentListResult parcels
 * these rows one after another with no separator, so each row must read exactly what it wrote.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds data of a document row.
 * */
public final class DocumentRow implements Parcelable {

    @NonNull
    public static final Companion Companion = new Companion(null);

    @SerializedName("id")
   @NonNull
    private final String rowId;

    @SerializedName("key")
    @NonNull
    private final String key;

    @NonNull
    private final String revision;

    @NonNull
    public static final Creator<DocumentRow> CREATOR = new DocumentListCreator();

    /**
     * @constructor
     * @param id Unique identifier of the document.
     * @param key Key of the document.
     * @param revision Revision of the document.
     * */
    public DocumentRow(
            @NonNull String id,
            @NonNull String key,
            @NonNull String revision
    ) {
        // All three arguments are checked before they are assigned, so an instance built here
        // never holds a null string and hashCode can call hashCode on each field without a null
        // check.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(revision, "revision");
        this.rowId = id;
        this.key = key;
        this.revision = revision;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(
            @NonNull Parcel out,
            int flags
    ) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order is id, key, revision; DocumentListCreator passes its reads to the
        // constructor in that same order.
        out.writeString(this.rowId);
        out.writeString(this.key);
        out.writeString(this.revision);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DocumentRow)) {
            return false;
        }
        DocumentRow document = (DocumentRow) other;
        if (!Intrinsics.areEqual(this.rowId, document.rowId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.key, document.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.revision, document.revision)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: id "a", key "b" and revision "c" give (97 * 31 + 98) * 31 + 99 = 96354.
        int result = this.rowId.hashCode();
        result = (result * 31) + this.key.hashCode();
        result = (result * 31) + this.revision.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The label reads DocumentList, not DocumentRow, and rowId is printed as id.
        return "DocumentList(" +
                "id=" + this.rowId + ", " +
                "key=" + this.key + ", " +
                "revision=" + this.revision + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class DocumentListCreator implements Creator<DocumentRow> {

        public final DocumentRow createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // A null string in the parcel reaches the constructor's checks and throws, so no row
            // with a missing field is returned.
            return new DocumentRow(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            );
        }

        public final DocumentRow[] newArray(int size) {
            return new DocumentRow[size];
        }
    }
}
