/*
 * Colours each day cell the times-square calendar draws. For every cell it fetches the shared
 * model for the cell's context and asks the model's resolver for that day's colours. It then
 * paints a new bordered background and styles the day-number text. The constructor's style is used
 * whenever the resolver cannot be asked.
 */
package app.timeline;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import app.chart.CellColors;
import app.chart.ModelProvider;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

/**
 * Colours each calendar cell as the model's resolver says for that day.
 */
public final class CalendarDayDecorator implements CalendarCellDecorator {
    private final CellColors calendarStyle;

    public CalendarDayDecorator(CellColors calendarStyle) {
        this.calendarStyle = calendarStyle;
    }

    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(cellView.getContext());
        CellColors colors = calendarStyle;
        ModelProvider.DayStateResolver resolver = model.getResolver();
        // Until the model has a resolver and is ready, every cell keeps the default style
        // unchanged. The day-state lookup is reached only once it is ready. The default style is
        // also passed to the resolver.
        if (resolver != null && model.isReady()) {
            colors = resolver.resolveDayState(date, model.isFertile(date), model.getDayStateAt(date).getPrediction(), cellView.isToday(), calendarStyle);
        }
        // A new drawable is made for each cell, because changing the colour of one shared drawable
        // would repaint every cell using it.
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getBackgroundColor());
        background.setStroke(colors.getBorderWidth(), colors.getBorderColor());
        cellView.setBackground(background);
        // A cell without a day-number view still gets its background.
        if (cellView.getDayOfMonthTextView() != null) {
            cellView.getDayOfMonthTextView().setTextColor(colors.getTextColor());
            cellView.getDayOfMonthTextView().setTypeface(null, colors.isBold() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
