/*
 * Holds one attachment's metadata (name, content type, revpos, digest and length) as an immutable
 * value that Gson fills from the JSON keys in the SerializedName annotations, and that Android
 * passes between components as a Parcelable. writeToParcel puts the five fields in a fixed order
 * and AttachmentCreator reads them back in that same order, so the two must change together.
 * Document writes and reads its attachment list by calling these two directly. equals and hashCode
 * compare all five fields.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds data of an attachment's status.
 * */
public final class Attachment implements Parcelable {

    @NonNull
    public static final Companion Companion = new Companion(null);

    @SerializedName("name")
    @NonNull
    private final String attachmentName;

    @SerializedName("content_type")
    @NonNull
    private final String contentType;

    /**
     * The constructor takes this as revision and toString prints it as revision.
     */
    @SerializedName("revpos")
    private final int revpos;

    @SerializedName("digest")
    @NonNull
    private final String digest;

    @SerializedName("length")
    private final long length;

    @NonNull
    public static final Creator<Attachment> CREATOR = new AttachmentCreator();

    /**
     * @constructor
     * @param name Name of the Attachment.
     * @param contentType ContentType of the Attachment.
     * @param revision Revision of the Attachment.
     * @param digest Digest of the Attachment.
     * @param length Length of the Attachment.
     * */
    public Attachment(
            @NonNull String name,
            @NonNull String contentType,
            int revision,
            @NonNull String digest,
            long length
    ) {
        // The three strings are checked before any field is set, so a null name, content type or
        // digest throws and no half-filled object is built; createFromParcel depends on this when
        // a parcel holds a null string.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(digest, "digest");
        this.attachmentName = name;
        this.contentType = contentType;
        this.revpos = revision;
        this.digest = digest;
        this.length = length;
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
        // This order is the parcel layout: string, string, int, string, long. createFromParcel
        // reads in exactly this order, and swapping two writes would shift every later read,
        // including those of the Document that embeds this attachment.
        out.writeString(this.attachmentName);
        out.writeString(this.contentType);
        out.writeInt(this.revpos);
        out.writeString(this.digest);
        out.writeLong(this.length);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Attachment)) {
            return false;
        }
        Attachment attachment = (Attachment) other;
        if (!Intrinsics.areEqual(this.attachmentName, attachment.attachmentName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentType, attachment.contentType)) {
            return false;
        }
        if (this.revpos != attachment.revpos) {
            return false;
        }
        if (!Intrinsics.areEqual(this.digest, attachment.digest)) {
            return false;
        }
        if (this.length != attachment.length) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.attachmentName.hashCode();
        result = (result * 31) + this.contentType.hashCode();
        result = (result * 31) + this.revpos;
        result = (result * 31) + this.digest.hashCode();
        // Long.hashCode folds the upper and lower 32 bits with XOR, so a length of 1 and a length
        // of 1L << 32 both hash to 1.
        result = (result * 31) + Long.hashCode(this.length);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The label reads DocumentAttachmentStatus and revpos is printed as revision, so log
        // output does not match the class or field names.
        return "DocumentAttachmentStatus(" +
                "name=" + this.attachmentName + ", " +
                "contentType=" + this.contentType + ", " +
                "revision=" + this.revpos + ", " +
                "digest=" + this.digest + ", " +
                "length=" + this.length + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class AttachmentCreator implements Creator<Attachment> {

        public final Attachment createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates these arguments left to right, which keeps the reads in the same
            // order as writeToParcel.
            return new Attachment(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong()
            );
        }

        public final Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    }
}
