/*
 * Adapter that shows one row per BiologicalCycle, titled by its index relative to indexOffset, so
 * the item at indexOffset reads as current. It also serves as a CenterSnapHelper listener: center
 * changes become its selection, and changes are forwarded to the CycleListener. Each view holder
 * keeps its bound cycle and routes clicks and long clicks to the same listener.
 */
package app.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorrador.BiologicalCycle;

import com.evvazo.pearl.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CycleAdapter extends RecyclerView.Adapter<CycleAdapter.CycleViewHolder> implements CenterSnapHelper.OnCenterChangeListener {
    /**
     * Read when holders are created, so it must be set before rows are first created for clicks to
     * be wired.
     */
    private CycleAdapter.CycleListener listener;
    private List<BiologicalCycle> cycles;
    private Integer selectedPosition;
    /**
     * Adapter position that maps to relative index 0, the current cycle.
     */
    private int indexOffset;

    public CycleAdapter(List<BiologicalCycle> cycles, int indexOffset) {
        Intrinsics.checkNotNullParameter(cycles, "cycles");
        this.cycles = cycles;
        this.indexOffset = indexOffset;
    }

    /**
     * Maps a relative index to a title. -2 or lower gives the very old title with the absolute
     * value (-3 gives 3), -1 gives previous, 0 current, 1 next, and 2 or higher the future title
     * with the index itself.
     */
    private String titleFor(Context context, int position) {
        String title;
        if (position <= -2) {
            title = context.getString(R.string.chart_cycles_selector_title_very_old, Math.abs(position));
            Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026ery_old, Math.abs(index))");
            return title;
        } else if (position < 2) {
            switch (position) {
                case -1:
                    title = context.getString(R.string.chart_cycles_selector_title_previous);
                    Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026_selector_title_previous)");
                    return title;
                case 0:
                    title = context.getString(R.string.chart_cycles_selector_title_current);
                    Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026s_selector_title_current)");
                    return title;
                case 1:
                    title = context.getString(R.string.chart_cycles_selector_title_next);
                    Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026cles_selector_title_next)");
                    return title;
                default:
                    title = context.getString(R.string.chart_cycles_selector_title_unknown);
                    Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026s_selector_title_unknown)");
                    return title;
            }
        } else {
            title = context.getString(R.string.chart_cycles_selector_title_future, position);
            Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026ctor_title_future, index)");
            return title;
        }
    }

    public final Integer getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(CycleAdapter.CycleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The holder keeps the cycle so that click callbacks can pass it back.
        holder.setCycle(cycles.get(position));
        Context context = holder.itemView.getContext();
        Intrinsics.checkNotNull(context);
        // Example: with indexOffset 5, position 3 gives -2, so the title is very old with 2.
        holder.setTitle(titleFor(context, position - indexOffset));
    }

    @Override
    public CycleAdapter.CycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_cycle, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        CycleAdapter.CycleViewHolder holder = new CycleAdapter.CycleViewHolder(view);
        CycleAdapter.CycleListener listener = this.listener;
        // Click handlers are attached only when a listener exists at creation time. Holders
        // created earlier stay unclickable.
        if (listener != null) {
            view.setOnClickListener(holder);
            view.setOnLongClickListener(holder);
            holder.setListener(listener);
        }

        return holder;
    }

    public final void setListener(CycleAdapter.CycleListener listener) {
        this.listener = listener;
    }

    /**
     * Only a real change, with null counting as a value, reaches the listener.
     */
    public final void setSelectedPosition(Integer position) {
        if (!Intrinsics.areEqual(position, selectedPosition)) {
            selectedPosition = position;
            CycleAdapter.CycleListener listener = this.listener;
            if (listener != null) {
                listener.onSelectionChanged(selectedPosition);
            }
        }

    }

    /**
     * The list is stored as given and the offset is replaced with it. A full refresh is needed
     * because every title depends on the offset.
     */
    public final void setCycles(List<BiologicalCycle> cycles, int indexOffset) {
        Intrinsics.checkNotNullParameter(cycles, "cycles");
        this.cycles = cycles;
        this.indexOffset = indexOffset;
        notifyDataSetChanged();
    }

    @Override
    public void onCenterChanged(Integer position) {
        this.setSelectedPosition(position);
    }

    @Override
    public int getItemCount() {
        return cycles.size();
    }

    /**
     * Holds the title view, the bound cycle and the click listener for one row.
     */
    public static final class CycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private BiologicalCycle cycle;
        private CycleAdapter.CycleListener listener;
        private final TextView titleView;

        public CycleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // The inflated row must contain R.id.titleView, otherwise creating the holder fails.
            View found = view.findViewById(R.id.titleView);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.titleView)");
            this.titleView = (TextView)found;
        }

        public final void setListener(CycleAdapter.CycleListener listener) {
            this.listener = listener;
        }

        public final void setCycle(BiologicalCycle cycle) {
            this.cycle = cycle;
        }

        public final void setTitle(CharSequence value) {
            Intrinsics.checkNotNullParameter(value, "value");
            titleView.setText(value);
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // Does nothing until a cycle has been bound. The position passed on may be
            // RecyclerView.NO_POSITION while the item is no longer bound to the adapter.
            BiologicalCycle cycle = this.cycle;
            if (cycle != null) {
                CycleAdapter.CycleListener listener = this.listener;
                if (listener != null) {
                    listener.onCycleClick(getBindingAdapterPosition(), v, cycle);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            BiologicalCycle cycle = this.cycle;
            boolean result;
            if (cycle != null && this.listener != null) {
                CycleAdapter.CycleListener listener = this.listener;
                int position = getBindingAdapterPosition();
                result = listener.onCycleLongClick(position, v, cycle);
            } else {
                result = false;
            }

            return result;
        }
    }

    /**
     * Callbacks for row clicks and for changes of the centered selection, which may be null.
     */
    public interface CycleListener {
        void onCycleClick(int position, View view, BiologicalCycle cycle);

        boolean onCycleLongClick(int position, View view, BiologicalCycle cycle);

        void onSelectionChanged(Integer position);
    }
}
