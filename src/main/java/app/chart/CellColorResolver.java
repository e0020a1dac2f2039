package app.chart;

import android.content.Context;
import androidx.core.content.ContextCompat;
import app.measure.Prediction;
import com.evvazo.pearl.R;
import java.util.Date;

/**
 * Colours calendar and timeline cells from the day's prediction: period days, high and plain fertile
 * days get their own backgrounds, today gets a bold text and a primary border, days outside the editable
 * range a grey text. The thresholds are the notifier's bands.
 */
public final class CellColorResolver implements ModelProvider.DayStateResolver {
    private final Context context;

    public CellColorResolver(Context context) {
        this.context = context;
    }

    @Override
    public int resolveCycleDay(Date date, boolean editable, CellColors style) {
        return editable ? style.getTextColor() : ContextCompat.getColor(context, R.color.input_toggle_gray);
    }

    @Override
    public CellColors resolveDayState(Date date, boolean editable, Prediction prediction, boolean today, CellColors style) {
        PredictionNotifier notifier = PredictionNotifier.Companion.getInstance(context);
        int background = style.getBackgroundColor();
        if (prediction.getMenstruation() > notifier.getRangeD().getStart()) {
            background = ContextCompat.getColor(context, R.color.color_menstruation);
        } else if (prediction.getFertility() >= notifier.getRangeC().getStart()) {
            background = ContextCompat.getColor(context, R.color.color_fertility);
        } else if (prediction.getFertility() >= notifier.getRangeA().getStart()) {
            background = ContextCompat.getColor(context, R.color.color_statistical_fertility);
        }
        int border = today ? ContextCompat.getColor(context, R.color.colorPrimary) : style.getBorderColor();
        int width = today ? style.getBorderWidth() * 2 : style.getBorderWidth();
        return new CellColors(border, width, background, resolveCycleDay(date, editable, style), today, style.getTextSize());
    }
}
