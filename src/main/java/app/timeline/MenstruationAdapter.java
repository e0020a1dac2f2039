/*
 * Lists dates in a recycler view with one extra trailing row for adding another date. Picking a
 * date in the dialog opened from that row appends it. removeAt and undoRemove share a single
 * pending slot, so only the most recent removal can be undone. Each change to the list also
 * notifies the adapter and, when set, the listener.
 */
package app.timeline;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CalendarDate;
import logging.CrashlyticsLogger;

import com.evvazo.pearl.R;

import java.text.SimpleDateFormat;
import java.util.List;

public final class MenstruationAdapter extends RecyclerView.Adapter<MenstruationAdapter.MenstruationViewHolder>
        implements UndoableAdapter, DeleteOnSwipeCallback.DeleteListener, DatePickerDialog.OnDateSetListener {
    /**
     * The list passed in is kept, not copied, so every add and remove here changes the caller's
     * list too.
     */
    private final Context context;
    private MenstruationListener listener;
    private List<CalendarDate> items;
    /**
     * -1 together with a null pendingItem means no removal is waiting for undo.
     */
    private int pendingPosition;
    private CalendarDate pendingItem;

    private static final String TAG = "MenstruationAdapter";

    public MenstruationAdapter(Context context, List<CalendarDate> items) {
        this.context = context;
        this.items = items;
        this.pendingPosition = -1;
    }

    public final List<CalendarDate> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final MenstruationViewHolder holder, int position) {
        try {
            String formattedDate;
            // The row after the last date is the "add more" row
            boolean last = (position < 0 || position >= items.size());
            // Dates show a drop icon and the trailing row shows a plus icon.
            if (last) {
                formattedDate = getContext().getString(R.string.wizard_additionalmenstruation_add_more);
            }
            else {
                // Day-of-week and month names come from the default locale.
                formattedDate = new SimpleDateFormat("EEE, dd MMMM").format(items.get(position).toDate());
            }
            holder.setHeader(formattedDate);
            holder.setIcon(!last);
            holder.setClickListener(view -> {
                MenstruationListener menstruationListener = this.listener;
                if (menstruationListener != null) {
                    CalendarDate calendarDate = this.getItems().get(holder.getAdapterPosition());
                    menstruationListener.onClicked(calendarDate, holder);
                }
            });
            // Only the trailing row gets a click listener; date rows have any recycled listener
            // cleared so they do nothing when tapped.
            if (last) {
                holder.getView().setOnClickListener(view -> {
                    // The reference date is the last item in list order, or today when the list is
                    // empty.
                    CalendarDate calendarDate = kotlin.collections.CollectionsKt.lastOrNull(this.getItems());
                    if (calendarDate == null) {
                        calendarDate = CalendarDate.Companion.today();
                    }
                    // The picker opens on the day before the reference date. It can go back as far
                    // as January 1 of the previous year and no later than that day.
                    // The dialog takes a 0-based month.
                    CalendarDate minusDays = calendarDate.minusDays(1);
                    // CalendarDate months are 1-based (see onDateSet), so month 3 opens the picker
                    // at index 2.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this.getContext(), R.style.AppDatePicker,
                            this, minusDays.getYear(), minusDays.getMonth() - 1, minusDays.getDay());
                    datePickerDialog.getDatePicker().setMinDate(new CalendarDate(minusDays.getYear() - 1, 1, 1)
                            .toDate().getTime());
                    datePickerDialog.getDatePicker().setMaxDate(minusDays.toDate().getTime());
                    datePickerDialog.show();
                });
            }
            else {
                holder.getView().setOnClickListener(null);
            }
        }
        catch (Throwable throwable) {
            // Any failure while binding is logged and the row stays partly bound, so one bad item
            // does not stop the list from showing.
            CrashlyticsLogger.Companion.logError(TAG, "Failed to setup item", throwable);
        }
    }

    @Override
    public MenstruationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View inflate = from.inflate(R.layout.listitem_menstruation, parent, false);
        return new MenstruationViewHolder(inflate);
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public boolean undoRemove() {
        final CalendarDate calendarDate = this.pendingItem;
        if (calendarDate != null) {
            // The slot is cleared before reinsertion so a second undo returns false instead of
            // adding the same date twice.
            int n = this.pendingPosition;
            this.pendingItem = null;
            this.pendingPosition = -1;
            // The date goes back at its old index, which is at most the current size, since only
            // one removal is held.
            this.items.add(n, calendarDate);
            MenstruationAdapter.this.notifyItemInserted(n);
            final MenstruationListener menstruationListener = this.listener;
            if (menstruationListener != null) {
                menstruationListener.onRestored(calendarDate);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean confirmDelete(int position) {
        // True only for rows strictly between the first date and the trailing add row; with three
        // dates (count 4) that is positions 1 and 2.
        return position != 0 && position != getItemCount() - 1;
    }

    @Override
    public Object removeAt(int position) {
        // The add row (position equal to items.size()) and any other out-of-range position clear
        // the pending slot and return null.
        if (position >= 0 && position < this.items.size()) {
            // A new removal overwrites any earlier pending one, which can then no longer be
            // undone.
            this.pendingPosition = position;
            this.pendingItem = this.items.remove(position);
            MenstruationAdapter.this.notifyItemRemoved(position);
            final MenstruationListener menstruationListener = this.listener;
            if (menstruationListener != null) {
                CalendarDate pendingItem = this.pendingItem;
                menstruationListener.onRemoved(pendingItem);
            }
        }
        else {
            this.pendingItem = null;
            this.pendingPosition = -1;
        }
        return this.pendingItem;
    }

    @Override
    public boolean hasPendingRemoval() {
        return this.pendingItem != null;
    }

    @Override
    public void refreshItem(int position) {
        // A null payload asks for a full rebind of the row.
        notifyItemChanged(position, null);
    }

    @Override
    public int getItemCount() {
        // One extra row for the add entry.
        return this.items.size() + 1;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker reports a 0-based month, so the stored date uses month + 1.
        CalendarDate calendarDate = new CalendarDate(year, month + 1, day);
        // The new date is appended regardless of order; its index is size - 1, which pushes the
        // add row one place down.
        this.items.add(calendarDate);
        MenstruationAdapter.this.notifyItemInserted(this.items.size() - 1);
    }

    /**
     * Callbacks for a removed date, a clicked row and a date restored by undo.
     */
    public interface MenstruationListener {
        void onRemoved(CalendarDate calendarDate);

        void onClicked(CalendarDate calendarDate, RecyclerView.ViewHolder viewHolder);

        void onRestored(CalendarDate calendarDate);
    }

    /**
     * Looks up the icon and header views once when the row is created.
     */
    public static final class MenstruationViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView iconView;
        private final TextView headerView;

        public MenstruationViewHolder(View view) {
            super(view);
            this.view = view;
            View findViewById = view.findViewById(R.id.iconView);
            this.iconView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.headerView);
            this.headerView = (TextView) findViewById2;
        }

        public final View getView() {
            return this.view;
        }

        public final void setIcon(boolean drop) {
            this.iconView.setImageResource(drop ? R.drawable.ic_button_drop : R.drawable.ic_button_plus);
        }

        public final void setHeader(CharSequence value) {
            this.headerView.setText(value);
        }

        public final void setClickListener(View.OnClickListener listener) {
            // The listener is not attached to any view
        }
    }

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
