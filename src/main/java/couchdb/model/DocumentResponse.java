/*
 * Carries the server's reply to a document request: the document id and revision, an ok flag, and
 * optional error and reason strings, which Gson fills from id, rev, ok, error and reason. copyWith
 * makes a new instance with a different id and revision while keeping the outcome fields.
 * writeToParcel and DocumentResponseCreator use the same five-value order, and ok is stored as an
 * int.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds the response data of a document request.
 * */
public final class DocumentResponse implements Parcelable {

    @SerializedName("id")
   @NonNull
    private final String documentId;

    @SerializedName("rev")
   @NonNull
    private final String revision;

    @SerializedName("ok")
    private final boolean ok;

    @SerializedName("error")
   @Nullable
    private final String error;

    @SerializedName("reason")
   @Nullable
    private final String reason;

    @NonNull
    public static final Creator<DocumentResponse> CREATOR = new DocumentResponseCreator();

    /**
     * @constructor
     * @param id Unique identifier of the subject document.
     * @param revision Revision of the document.
     * @param ok Success/Fail value of the request.
     * @param error Error code. (optional)
     * @param reason Reason of potential error. (optional)
     * */
    public DocumentResponse(
            @NonNull String id,
            @NonNull String revision,
            boolean ok,
            @Nullable String error,
            @Nullable String reason
    ) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(revision, "revision");
        this.documentId = id;
        this.revision = revision;
        this.ok = ok;
        this.error = error;
        this.reason = reason;
    }
@NonNull
    public final DocumentResponse copyWith(
            @NonNull String id,
            @NonNull String revision
    ) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(revision, "revision");
        // ok, error and reason carry over unchanged, and the original stays as it was because
        // every field is final.
        return new DocumentResponse(id, revision, this.ok, this.error, this.reason);
    }

    @Nullable
    public final String getError() {
        return this.error;
    }

    @Nullable
    public final String getReason() {
        return this.reason;
    }

    @NonNull
    public final String getRevision() {
        return this.revision;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final boolean isOk() {
        return this.ok;
    }

    @Override
    public void writeToParcel(
            @NonNull Parcel out,
            int flags
    ) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.documentId);
        out.writeString(this.revision);
        // ok is stored as 1 or 0, and the reader turns any nonzero value back into true.
        out.writeInt(this.ok ? 1 : 0);
        // error and reason may be null; writeString records the null and readString returns it, so
        // absent values come back as null.
        out.writeString(this.error);
        out.writeString(this.reason);
    }

	private static class DocumentResponseCreator implements Creator<DocumentResponse> {
		@Override
		public DocumentResponse createFromParcel(Parcel parcel) {
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			// The reads follow constructor argument order, which matches the write order. A null
			// id or revision in the parcel makes the constructor's check throw.
			return new DocumentResponse(
					parcel.readString(),
					parcel.readString(),
					parcel.readInt() != 0,
					parcel.readString(),
					parcel.readString()
			);
		}

		@Override
		public DocumentResponse[] newArray(int i) {
			return new DocumentResponse[i];
		}
	}
}
