/*
 * Builds each calendar cell from a custom day layout, so the calendar library writes the day
 * number into that layout's text view.
 */
package app.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvazo.pearl.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

/**
 * Calendar day cell built from a custom layout.
 */
public final class CustomDayDecorator implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        final View view = layoutInflater.inflate(R.layout.calendar_custom_day, parent, false);
        TextView dateTextView = view.findViewById(R.id.textCurrentDay);

        parent.addView(view);
        // The library sets the day number through this view, so it must be the one inside the
        // inflated layout.
        parent.setDayOfMonthTextView(dateTextView);
    }
}
