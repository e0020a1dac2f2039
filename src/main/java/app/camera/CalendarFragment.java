/*
 * Shows a month calendar over the model's date range, colouring each cell through a
 * CalendarDayDecorator built from getCalendarStyle(). onCreateView sets up the calendarView field
 * and only then registers the fragment with ModelProvider.registry, whose callbacks later either
 * redraw the cells or post work that re-inits or re-selects the calendar. Tapping a day stores it
 * and asks the base class to open the input dialog. The tab-refresh action builds a seven-row
 * legend of the cell markings and shows it as a tooltip over the fragment's view.
 */
package app.camera;

import app.timeline.CalendarDayDecorator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tooltip.TooltipFragment;
import app.tooltip.TooltipPopup;

import com.evvazo.pearl.R;
import com.squareup.timessquare.CalendarPickerView;

import app.measure.CyclePredictor;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import imaging.ImageScaling;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import app.chart.ModelProvider;
import app.chart.CellColors;

import app.timeline.CustomDayDecorator;

import app.model.AppSettings;
import app.model.ColorUtils;

import kotlin.jvm.internal.Lambda;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;

/**
 * Main-tab calendar page: it shows the model's date range, redraws when the model reports changes,
 * and opens the input dialog for a tapped day. All callbacks assume calendarView was assigned in
 * onCreateView.
 */
public final class CalendarFragment extends MainTabBaseFragment implements CalendarPickerView.OnDateSelectedListener {
    /**
     * Assigned in onCreateView before the registry listener is added, so registry callbacks that
     * arrive after that registration find it set.
     */
    private CalendarPickerView calendarView;

    @Override
    public void onFertilityUpdated(ModelProvider.MutableModel model, CyclePredictor cycleOld, CyclePredictor cycleNew, Throwable[] dataProblems) {
        // Redraws every visible cell so the decorators pick up the new prediction; the arguments
        // themselves are not read.
        calendarView.invalidateViews();
    }


    @Override
    public void onInitialized(ModelProvider.MutableModel model) {
        calendarView.invalidateViews();
        // Calls scrollToToday with mask 1, so its first parameter takes the default declared in
        // MainTabBaseFragment rather than the false passed here.
        MainTabBaseFragment.scrollToToday$default(this, false, 1, null);
    }


    @Override
    public void onCalendarRangeChanged(final Date from, final Date to) {

        // Captures from and to so that runPosted can run the re-init later; nothing happens until
        // runPosted invokes it.
        final class DateRangeAction extends Lambda<Unit> implements Function0<Unit> {
            DateRangeAction() {
                super(0);
            }

            public final void run() {
                // Rebuilds the months for the new range in the app's default locale, keeping
                // single selection; unlike onCreateView it passes no weekday names and no selected
                // date.
                calendarView.init(from, to, AppSettings.Companion.getDefaultLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE);
            }

            // Bridge
            @Override
            public Unit invoke() {
                // Function0 requires a return value, so invoke delegates to run and then returns
                // Unit.INSTANCE.
                run();
                return Unit.INSTANCE;
            }
        }

        runPosted(new DateRangeAction());
    }


    @Override
    public void onDayStateUpdated(CyclePredictor cycleOld, Date date, Integer typeNew) {
        // Redraws only when no previous predictor is supplied; with a non-null cycleOld this
        // callback leaves the view as it is, and date and typeNew are never read.
        if (cycleOld == null) {
            calendarView.invalidateViews();
        }
    }


    @Override
    public void onTodayChanged() {
        // Cell decoration can depend on the current date, so a change of day redraws all cells.
        calendarView.invalidateViews();
    }


    @Override
    public void onScrollToToday(final boolean animate) {

        final class ScrollToTodayAction extends Lambda<Unit> implements Function0<Unit> {
            ScrollToTodayAction() {
                super(0);
            }

            public final void run() {
                // Clears old highlights first so that only today stays marked after the selection
                // below.
                calendarView.clearHighlightedDates();
                // Selects the current moment, which also brings its month into view, animated or
                // not as the caller asked.
                calendarView.selectDate(new Date(System.currentTimeMillis()), animate);
            }

            // Bridge
            @Override
            public Unit invoke() {
                run();
                return Unit.INSTANCE;
            }
        }

        runPosted(new ScrollToTodayAction());
    }


    // Date selected in the calendar
    @Override
    public void onDateSelected(Date date) {
        // Stores the tapped date before the dialog opens; tryShowInputDialog gets mask 2, so its
        // second parameter falls back to its default.
        setSelectedDate(date);
        MainTabBaseFragment.tryShowInputDialog$default(this, date, null, 2, null);
    }


    // Date unselected in the calendar
    @Override
    public void onDateUnselected(Date date) {
    }


    @Override
    public void onTabRefresh() {
        // Each legend row pairs a tinted icon with a string; the tint comes from the same colour
        // resources the calendar uses for that marking.
        Context context = requireContext();

        ImageScaling.Companion companion = ImageScaling.Companion;
        Drawable menstruation_icon = companion.loadTintedDrawableFromColorRes(
                context,
                R.drawable.ic_oval_outline_black_24dp,
                R.color.color_menstruation
        );
        String menstruation_text = getResources().getString(R.string.main_tooltip_calendar_menstruation);
        // Legend rows have no details or description.
        TooltipFragment.InfoData menstruation = new TooltipFragment.InfoData(menstruation_icon, menstruation_text, null, null);

        Drawable fertile_icon = companion.loadTintedDrawableFromColorRes(
                context,
                R.drawable.ic_oval_black_24dp,
                R.color.color_fertility
        );
        String fertile_text = getResources().getString(R.string.main_tooltip_calendar_fertile_window);
        TooltipFragment.InfoData fertile = new TooltipFragment.InfoData(fertile_icon, fertile_text, null, null);

        Drawable menstruationPrediction_icon = companion.loadTintedDrawableFromColorRes(
                context,
                R.drawable.ic_oval_outline_black_24dp,
                R.color.color_pink
        );
        String menstruationPrediction_text = getResources().getString(R.string.main_tooltip_calendar_menstruation_prediction);
        TooltipFragment.InfoData menstruationPrediction = new TooltipFragment.InfoData(menstruationPrediction_icon, menstruationPrediction_text, null, null);

        int fertileWindowFill = ContextCompat.getColor(context, R.color.color_fertility);
        ColorUtils.Companion colors_companion = ColorUtils.companion;
        // The prediction swatch is a faded fertility colour (fadeColor with 1.65), so it follows
        // any change to color_fertility.
        int fertileWindowPredictionFill = colors_companion.fadeColor(fertileWindowFill, 1.65);
        Drawable fertileWindowPrediction_icon = companion.loadTintedDrawable(context, R.drawable.ic_oval_black_24dp, fertileWindowPredictionFill);
        String fertileWindowPrediction_text = getResources().getString(R.string.main_tooltip_calendar_fertile_window_prediction);
        TooltipFragment.InfoData fertileWindowPrediction = new TooltipFragment.InfoData(fertileWindowPrediction_icon, fertileWindowPrediction_text, null, null);

        Drawable cycleDay_icon = companion.loadTintedDrawableFromColorRes(
                context,
                R.drawable.input_drop_medium_black_104dp,
                R.color.input_period_title
        );
        String cycleDay_text = getResources().getString(R.string.main_tooltip_calendar_cycle_day);
        TooltipFragment.InfoData cycleDay = new TooltipFragment.InfoData(cycleDay_icon, cycleDay_text, null, null);

        // Ovulation is the only row whose drawable is used untinted, taken as it is from
        // timeline_ovul.
        Drawable ovul_icon = ContextCompat.getDrawable(context, R.drawable.timeline_ovul);
        String ovul_text = getResources().getString(R.string.main_tooltip_calendar_ovulation);
        TooltipFragment.InfoData ovulation = new TooltipFragment.InfoData(ovul_icon, ovul_text, null, null);

        Drawable intercourse_icon = companion.loadTintedDrawableFromColorRes(
                context,
                R.drawable.input_heart_template_black_124dp,
                R.color.input_intercourse_title
        );
        String intercourse_text = getResources().getString(R.string.main_tooltip_calendar_intercourse);
        TooltipFragment.InfoData intercourse = new TooltipFragment.InfoData(intercourse_icon, intercourse_text, null, null);

        // The array order sets the row order in the popup, from menstruation down to intercourse.
        TooltipFragment.InfoData[] infos = new TooltipFragment.InfoData[] {
                menstruation,
                fertile,
                menstruationPrediction,
                fertileWindowPrediction,
                cycleDay,
                ovulation,
                intercourse
        };
        // Besides the rows, the tooltip receives the main_tooltip_missing_entries string resource.
        TooltipPopup tooltip = new TooltipFragment(infos, R.string.main_tooltip_missing_entries);
        Context popoup_context = requireContext();
        View view = requireView();
        tooltip.show(popoup_context, view);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_content_main_tab_calendar, container, false);

        CellColors cellColors = getCalendarStyle();
        // A single decorator is installed, so every cell is coloured from this one CellColors
        // instance.
        List decorators = CollectionsKt.listOf(new CalendarDayDecorator(cellColors));

        // The model supplies the range start and end given to init below.
        ModelProvider.ReadableModel model = ModelProvider.registry.getOrCreate(rootView.getContext());
        String[] dayShortNames = getResources().getStringArray(R.array.calendar_weekday_names);

        // Weekday names are shown upper-cased in the app's locale
        int len = dayShortNames.length;
        // The len > 0 guard keeps the do-while from reading index 0 of an empty array; otherwise
        // each name is replaced in place, so with an English locale "mon" becomes "MON".
        if (len > 0) {
            int i = 0;
            do {
                int i2 = i + 1;
                String name = dayShortNames[i];

                AppSettings.Companion ss_companion = AppSettings.Companion;
                // The locale is read from AppSettings on each pass, the same one used for init.
                Locale app_locale = ss_companion.getDefaultLocale();
                String name_upper = name.toUpperCase(app_locale);

                dayShortNames[i] = name_upper;
                i = i2;
            } while (i < len);
        }

        View calendar_raw = rootView.findViewById(R.id.calendar);

        calendarView = (CalendarPickerView) calendar_raw;
        calendarView.setDecorators(decorators);
        calendarView.setCustomDayView(new CustomDayDecorator());
        calendarView.setOnDateSelectedListener(this);

        AppSettings.Companion ss_companion = AppSettings.Companion;
        // Shows the model's range with the upper-cased weekday names in single-selection mode,
        // with the current moment preselected.
        calendarView.init(model.getRangeStart(), model.getRangeEnd(), ss_companion.getDefaultLocale())
                .setShortWeekdays(dayShortNames)
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withSelectedDate(new Date(System.currentTimeMillis()));

        // After a restore the host is told the tab is ready; only on a fresh creation does the
        // calendar scroll to today.
        if (savedInstanceState != null) {
            notifyHostReady();
        } else {
            MainTabBaseFragment.scrollToToday$default(this, false, 1, null);
        }

        // Registered last, so calendarView is fully configured before any model callback can reach
        // it.
        ModelProvider.registry.addListener(this);

        return rootView;
    }

}
