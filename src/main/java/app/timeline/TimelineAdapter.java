/*
 * Feeds a horizontal timeline of day cells. The item count is the cycleDay field, and each
 * position's CycleDay comes from provider.getDayState(position). Colours come from the provider's
 * resolver, as in the calendar decorator. A centre-snap helper calls onCenterChanged while
 * scrolling; that records selectedPosition and forwards it to the listener. setSelectedPosition
 * instead rereads the day count and rebinds everything. Each view holder sends clicks and long
 * presses to the listener with its binding position and last bound day.
 */
package app.timeline;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.CellColors;
import app.chart.CycleDay;
import app.chart.ModelProvider;

import com.evvazo.pearl.R;

/**
 * The days of the selected period, one cell each, for a centred timeline. Cell colours come from
 * the model's resolver. The day at the centre is reported to the listener.
 */
public final class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.DayViewHolder> implements CenterSnapHelper.OnCenterChangeListener {
    private final ModelProvider.Model provider;
    private final CellColors calendarStyle;
    /**
     * Item count, read at construction and refreshed only by setSelectedPosition.
     */
    private int cycleDay;
    private Listener listener;
    /**
     * Stays NO_POSITION (-1) until a position is set or a centre is reported.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public TimelineAdapter(ModelProvider.Model provider, CellColors calendarStyle, int cycleDay) {
        this.provider = provider;
        this.calendarStyle = calendarStyle;
        this.cycleDay = cycleDay;
    }

    public ModelProvider.Model getProvider() {
        return provider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Also takes the model's current period length, so the cells follow a rebuilt model.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The count may have changed, so the full refresh rebinds every visible cell rather than
        // one.
        cycleDay = provider.getCycleDay();
        notifyDataSetChanged();
    }

    /**
     * A null position is stored as NO_POSITION, but the listener still receives the null.
     */
    @Override
    public void onCenterChanged(Integer position) {
        // Called while the list scrolls, so the cells are not rebound here.
        selectedPosition = position == null ? RecyclerView.NO_POSITION : position;
        if (listener != null) {
            listener.showSelectedDay(position);
        }
    }

    @Override
    public int getItemCount() {
        // A negative count clamps to 0, e.g. -3 gives an empty list.
        return Math.max(cycleDay, 0);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_timeline_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        // The position is the provider's day index, from 0 to cycleDay - 1.
        CycleDay day = provider.getDayState(position);
        CellColors colors = calendarStyle;
        ModelProvider.DayStateResolver resolver = provider.getResolver();
        // Unlike the decorator, there is no readiness check here. Today is the day whose
        // compareToToday() is 0.
        if (resolver != null) {
            colors = resolver.resolveDayState(day.getDate(), provider.isFertile(day.getDate()), day.getPrediction(), day.compareToToday() == 0, calendarStyle);
        }
        holder.bind(day, colors);
    }

    public interface Listener {
        boolean onDayLongPressed(int position, View view, CycleDay dayInfo);

        void showSelectedDay(Integer position);

        void onTimelineDayClicked(int position, View view, CycleDay dayInfo);
    }

    public final class DayViewHolder extends RecyclerView.ViewHolder {
        private final TextView weekdayView;
        private final TextView dayView;
        /**
         * Starts as the empty day, so a click before the first bind passes a non-null day.
         */
        private CycleDay day = CycleDay.Companion.getEmpty();

        DayViewHolder(View view) {
            super(view);
            weekdayView = view.findViewById(R.id.weekdayView);
            dayView = view.findViewById(R.id.dayView);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // getBindingAdapterPosition is NO_POSITION while an update is pending or after
                    // the item is removed, and it is passed on unchanged.
                    listener.onTimelineDayClicked(getBindingAdapterPosition(), v, day);
                }
            });
            // Returns false when there is no listener, so the long press is not consumed.
            view.setOnLongClickListener(v -> performAction());
        }

        public CycleDay getDay() {
            return day;
        }

        /** The day's own action: what a long press does. */
        public boolean performAction() {
            return listener != null && listener.onDayLongPressed(getBindingAdapterPosition(), itemView, day);
        }

        void bind(CycleDay day, CellColors colors) {
            this.day = day;
            weekdayView.setText(day.formatShortWeekDay());
            dayView.setText(day.formatShortDayAndMonth());
            dayView.setTextColor(colors.getTextColor());
            dayView.setTypeface(null, colors.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            // A new oval drawable is made on each bind, so recycled holders never share one.
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(colors.getBackgroundColor());
            background.setStroke(colors.getBorderWidth(), colors.getBorderColor());
            dayView.setBackground(background);
        }
    }
}
