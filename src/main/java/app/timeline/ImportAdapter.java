/*
 * Adapter for a list of sync entries offered for import. Each row shows the entry's date as the
 * header and its details joined into a description. When a birth date is given, a synthetic entry
 * for it, holding one BirthDateDetail, is placed first.
 */
package app.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CalendarDate;
import app.model.SyncResponse;

import com.evvazo.pearl.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ImportViewHolder> {
    /**
     * Either the caller's list as given, or a new list with the birth-date entry at index 0
     * followed by the caller's entries.
     */
    private final List<SyncResponse.Entry> items;

    /**
     * Example: three entries plus a birth date give four rows, with the birth date first. A null
     * birth date leaves the list untouched.
     */
    public ImportAdapter(List<SyncResponse.Entry> items, CalendarDate birthDate) {
        Intrinsics.checkNotNullParameter(items, "items");
        if (birthDate != null) {
            List<SyncResponse.Detail> details = CollectionsKt.listOf(new SyncResponse.BirthDateDetail(birthDate));
            List<SyncResponse.Entry> birthDateEntry = CollectionsKt.mutableListOf(new SyncResponse.Entry[]{new SyncResponse.Entry(birthDate,details)});
            birthDateEntry.addAll(items);
            // Reassigns the parameter so the field below receives the extended list.
            items = birthDateEntry;
        }
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ImportAdapter.ImportViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.items.get(position));
    }

    @Override
    public ImportAdapter.ImportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_import, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ImportAdapter.ImportViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds the header and description views of one import row.
     */
    public static final class ImportViewHolder extends RecyclerView.ViewHolder {
        private final TextView descriptionView;
        private final TextView headerView;

        /**
         * The inflated row must contain both R.id.headerView and R.id.descriptionView, otherwise
         * creating the holder fails.
         */
        public ImportViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View found = view.findViewById(R.id.headerView);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.headerView)");
            this.headerView = (TextView)found;
            found = view.findViewById(R.id.descriptionView);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.descriptionView)");
            this.descriptionView = (TextView)found;
        }

        public final void setDescription(CharSequence value) {
            Intrinsics.checkNotNullParameter(value, "value");
            this.descriptionView.setText(value);
        }

        public final void setHeader(CharSequence value) {
            Intrinsics.checkNotNullParameter(value, "value");
            this.headerView.setText(value);
        }

        /**
         * The header is the date's toString text. Details are joined with ", " and no prefix or
         * suffix, so two details "A" and "B" become "A, B". A limit of -1 means no truncation, so
         * "..." is never appended. Null details leave the description empty.
         */
        public final void bind(SyncResponse.Entry data) {
            Intrinsics.checkNotNullParameter(data, "data");
            this.setHeader(data.getDate().toString());
            CharSequence summary = "";
            List<SyncResponse.Detail> details = data.getDetails();
            if (details != null) {
                summary = CollectionsKt.joinToString(details, ", ", "", "", -1, "...", DetailDescriber.INSTANCE);
            }

            this.setDescription(summary);
        }
    }
}
