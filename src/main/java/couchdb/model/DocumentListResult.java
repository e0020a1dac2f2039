/*
 * Holds one page of a document listing: the total row count, the offset of this page and its rows,
 * which Gson fills from total_rows, offset and rows. The Parcelable form writes the two ints, then
 * a presence flag, then, when rows exist, their count and each DocumentRow through its own
 * writeToParcel. DocumentListResultCreator reads the same sequence back. equals and hashCode use
 * all three fields.
 */
package couchdb.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import com.google.gson.annotations.SerializedName;

/**
 * Entity that holds data of a paged collection of document data.
 * */
public final class DocumentListResult implements Parcelable {

    @NonNull
    public static final Companion Companion = new Companion(null);

    @SerializedName("total_rows")
    private final int totalRows;

    @SerializedName("offset")
    private final int offset;

    @SerializedName("rows")
    @Nullable
    private final List<DocumentRow> rows;

    @NonNull
    public static final Creator<DocumentListResult> CREATOR = new DocumentListResultCreator();

    /**
     * Shared instance with zero counts and its row list from emptyList(). Being static, it is built
     * once per class load.
     */
    @NonNull
    private static final DocumentListResult empty = new DocumentListResult(0, 0, CollectionsKt.emptyList());

    /**
     * @constructor
     * @param count Total item count in the data store.
     * @param offset Offset of this page.
     * @param items The actual list of items.
     * */
    public DocumentListResult(
            int count,
            int offset,
            @Nullable List<DocumentRow> items
    ) {
        // The values are stored as given; nothing checks that offset plus the number of rows stays
        // within count.
        this.totalRows = count;
        this.offset = offset;
        this.rows = items;
    }
@Nullable
    public final List<DocumentRow> getRows() {
        return this.rows;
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
        out.writeInt(this.totalRows);
        out.writeInt(this.offset);
        List<DocumentRow> rows = this.rows;
        // Null rows write a single 0, while an empty list writes 1 then 0, so the two cases stay
        // distinct after a round trip.
        if (rows == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(rows.size());
            for (DocumentRow item : rows) {
                item.writeToParcel(out, flags);
            }
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DocumentListResult)) {
            return false;
        }
        DocumentListResult data = (DocumentListResult) other;
        if (this.totalRows != data.totalRows) {
            return false;
        }
        if (this.offset != data.offset) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rows, data.rows)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: count 10, offset 5 and null rows give (10 * 31 + 5) * 31 + 0 = 9765.
        int result = this.totalRows;
        result = (result * 31) + this.offset;
        result = (result * 31) + (this.rows == null ? 0 : this.rows.hashCode());
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The labels use count and items rather than the field names totalRows and rows.
        return "DocumentListResult(" +
                "count=" + this.totalRows + ", " +
                "offset=" + this.offset + ", " +
                "items=" + this.rows + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class DocumentListResultCreator implements Creator<DocumentListResult> {

        public final DocumentListResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int count = parcel.readInt();
            int offset = parcel.readInt();
            List<DocumentRow> items = null;
            // Rows are rebuilt one by one through DocumentRow.CREATOR, which reads exactly the
            // three strings that each DocumentRow wrote.
            if (parcel.readInt() != 0) {
                int listSize = parcel.readInt();
                items = new ArrayList<>(listSize);
                for (int i = 0; i != listSize; i++) {
                    items.add(DocumentRow.CREATOR.createFromParcel(parcel));
                }
            }
            return new DocumentListResult(count, offset, items);
        }

        public final DocumentListResult[] newArray(int size) {
            return new DocumentListResult[size];
        }
    }
}
