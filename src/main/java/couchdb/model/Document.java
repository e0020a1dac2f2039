/*
 * Represents a document with its required id and revision plus an optional body map, attachment
 * list and revision list, as an immutable value read from JSON by Gson and passed as a Parcelable.
 * writeToParcel and DocumentCreator share one layout: first the two strings, then for each
 * optional part a 0 or 1 presence flag, followed when present by a count and the entries.
 * Attachments and revisions delegate to Attachment and RevisionStatus for their entries. equals
 * and hashCode cover all five fields, and a null part hashes as 0.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds data of a document.
 * */
public final class Document implements Parcelable {

    @NonNull
    public static final Companion Companion = new Companion(null);

    @SerializedName("_id")
    @NonNull
    private final String docId;

    @SerializedName("_rev")
   @NonNull
    private final String revision;
 @Nullable
    private final Map<String, Object> body;

    @Nullable
    private final List<Attachment> attachments;

    @Nullable
    private final List<RevisionStatus> revisions;

    @NonNull
    public static final Creator<Document> CREATOR = new DocumentCreator();

    /**
     * @constructor
     * @param id Unique identifier of the document.
     * @param revision Revision of the document.
     * @param body Body data of the document. (optional)
     * @param attachments List of document attachment statuses. (optional)
     * @param revisions List of document revision statuses. (optional)
     * */
    public Document(
            @NonNull String id,
            @NonNull String revision,
            @Nullable Map<String, ?> body,
           @Nullable List<Attachment> attachments,
            @Nullable List<RevisionStatus> revisions
    ) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(revision, "revision");
        this.docId = id;
        this.revision = revision;
        // The wildcard map is cast to Map<String, Object> without copying or checking entries, so
        // later changes to the caller's map show through getBody.
        this.body = (Map<String, Object>)body;
        this.attachments = attachments;
        this.revisions = revisions;
    }

    // Optional arguments whose bit is set in mask fall back to null.
    public Document(
            String id,
            String revision,
            Map<String, ?> body,
            List<Attachment> attachments,
            List<RevisionStatus> revisions,
            int mask,
            kotlin.jvm.internal.DefaultConstructorMarker marker
    ) {
        // Bits 4, 8 and 0x10 map to body, attachments and revisions. Bits 1 and 2 change nothing,
        // because id and revision are always passed as given. For example, mask 0x0C makes body
        // and attachments null while revisions is kept.
        this(
                id,
                revision,
                (mask & 4) != 0 ? null : body,
                (mask & 8) != 0 ? null : attachments,
                (mask & 0x10) != 0 ? null : revisions
        );
    }
@NonNull
    public final String getId() {
        return this.docId;
    }

    @NonNull
    public final String getRevision() {
        return this.revision;
    }
 @Nullable
    public final Map<String, Object> getBody() {
        return this.body;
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
        out.writeString(this.docId);
        out.writeString(this.revision);
        // An absent body is written as a single 0; a present body as 1, its size, then key/value
        // pairs. This keeps an empty map (1, 0) distinct from null (0) after a round trip.
        Map<String, Object> body = this.body;
        if (body == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(body.size());
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                out.writeString(entry.getKey());
                // Values go through writeValue, so each must be a type Parcel can write. The
                // reader restores them with Document's class loader.
                out.writeValue(entry.getValue());
            }
        }

        List<Attachment> attachments = this.attachments;
        if (attachments == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(attachments.size());
            // Each attachment writes its fields inline with no length of its own, so the reader
            // must consume the same count of attachments in the same order.
            for (Attachment status : attachments) {
                status.writeToParcel(out, flags);
            }
        }

        List<RevisionStatus> revisions = this.revisions;
        if (revisions == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(revisions.size());
            for (RevisionStatus status : revisions) {
                status.writeToParcel(out, flags);
            }
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Document)) {
            return false;
        }
        Document document = (Document) other;
        if (!Intrinsics.areEqual(this.docId, document.docId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.revision, document.revision)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, document.body)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.attachments, document.attachments)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.revisions, document.revisions)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.docId.hashCode();
        result = (result * 31) + this.revision.hashCode();
        // With body, attachments and revisions all null, the result is (docId.hashCode() * 31 +
        // revision.hashCode()) multiplied by 31 three more times.
        result = (result * 31) + (this.body == null ? 0 : this.body.hashCode());
        result = (result * 31) + (this.attachments == null ? 0 : this.attachments.hashCode());
        result = (result * 31) + (this.revisions == null ? 0 : this.revisions.hashCode());
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "Document(" +
                "id=" + this.docId + ", " +
                "revision=" + this.revision + ", " +
                "body=" + this.body + ", " +
              "attachments=" + this.attachments + ", " +
                "revisions=" + this.revisions + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class DocumentCreator implements Creator<Document> {

        public final Document createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String id = parcel.readString();
            String revision = parcel.readString();
            Map<String, Object> body = null;
            // Each presence flag is read before its count, and the sections must come in the
            // writer's order: body, attachments, revisions.
            if (parcel.readInt() != 0) {
                int mapSize = parcel.readInt();
                // LinkedHashMap keeps entries in the order they were written, which is the source
                // map's iteration order.
                body = new LinkedHashMap<>(mapSize);
                for (int i = 0; i != mapSize; i++) {
                    // On each pass the key is read before the value, matching the writer's
                    // pairing. Document's class loader is the one readValue uses to rebuild values
                    // whose class it has to load.
                    body.put(parcel.readString(), parcel.readValue(Document.class.getClassLoader()));
                }
            }
            List<Attachment> attachments = null;
            if (parcel.readInt() != 0) {
                int listSize = parcel.readInt();
                attachments = new ArrayList<>(listSize);
                for (int i = 0; i != listSize; i++) {
                    attachments.add(Attachment.CREATOR.createFromParcel(parcel));
                }
            }
            List<RevisionStatus> revisions = null;
            if (parcel.readInt() != 0) {
                int listSize = parcel.readInt();
                revisions = new ArrayList<>(listSize);
                for (int i = 0; i != listSize; i++) {
                    revisions.add(RevisionStatus.CREATOR.createFromParcel(parcel));
                }
            }
            return new Document(id, revision, body, attachments, revisions);
        }

        public final Document[] newArray(int size) {
            return new Document[size];
        }
    }
}
