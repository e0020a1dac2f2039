/*
 * Drives the three main tab fragments under Robolectric against one model that every test builds
 * the same way. Before each test, the process-wide state is reset, five period starts are stored
 * and LH readings are added on three days, and each step waits for the model rebuild it triggers.
 * Each test then attaches one fragment to a new activity, lets the main looper run, and checks the
 * views the fragment filled from that model. The calendar test finds its day cells with a
 * recursive search of the view tree.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evvazo.pearl.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;
import java.util.List;

import dorrador.BiologicalCycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.measure.PhysicalValue;
import app.model.Moment;

/** The three main tabs on a model with stored entries: five period starts, the last ten days ago, and LH values on three days. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The application context is shared with the model registry, so every test reads the same
     * stored model.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The day of the last stored period start, kept so tests can place days relative to it.
     */
    private Moment lastStart;

    @Before
    public void storedEntries() throws Exception {
        ModelProviderTest.freshProcess();
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        // The returned start is ten days before today, so today lies early in the current cycle.
        lastStart = ModelProviderTest.addPeriods(model);
        // Waits for the rebuild caused by the period starts before any day state is read.
        ModelProviderTest.settle();
        for (int d = 7; d <= 9; d++) {
            CalendarDateInfo day = model.getDayStateAt(lastStart.plusDays(d).toDate()).toModel();
            // Days 7, 8 and 9 after the last start get LH values 10, 20 and 30, because the mean
            // is 10 × (d − 6).
            day.setLh(new PhysicalValue(10.0 * (d - 6), 1.0));
            model.canChange(day, "lh");
            // Settling after each edit lets each rebuild finish before the next day is changed.
            ModelProviderTest.settle();
        }
    }

    private <T extends Fragment> T host(T tab) {
        // Each fragment gets a new, fully set-up activity, so no fragment state carries over
        // between tests.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // A second of main-looper time lets work posted by the fragment run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return tab;
    }

    @Test
    public void cycleOverviewOpensOnTodaysCycleDay() {
        CycleOverviewFragment tab = host(new CycleOverviewFragment());
        TextView cycleDay = tab.requireView().findViewById(R.id.cycleDayView);
        assertEquals(View.VISIBLE, cycleDay.getVisibility());
        // The last start was ten days ago, so the displayed cycle day is 11, with the start day
        // counted as day 1.
        assertEquals(context.getString(R.string.main_cycle_overview_cycle_day, 11), cycleDay.getText().toString());
    }

    @Test
    public void calendarColoursTheEntriesAndATapOpensTheDayEntry() throws Exception {
        CalendarFragment tab = host(new CalendarFragment());
        CalendarCellView periodStart = cell(tab.requireView(), lastStart.toDate());
        // Three days before the last start is a day with no entry, which gives the neutral colour
        // to compare against.
        CalendarCellView plainDay = cell(tab.requireView(), lastStart.plusDays(-3).toDate());
        // Both backgrounds are cast to GradientDrawable, so the test fails if the calendar gives
        // its cells a different drawable type.
        assertNotEquals(((GradientDrawable) plainDay.getBackground()).getColor(),
                ((GradientDrawable) periodStart.getBackground()).getColor());

        periodStart.performClick();
        // The tap only posts work, and idling runs it so the dialog transaction has happened
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tab.requireActivity().getSupportFragmentManager().findFragmentByTag("PearlInputDialog"));
    }

    @Test
    public void measurementsChartTheCyclesValues() {
        MeasurementsFragment tab = host(new MeasurementsFragment());
        // The carousel centres the current cycle: the one that ends with the next period.
        List<BiologicalCycle> cycles = ModelProvider.registry.getOrCreate(context).getFertilityModel().getCycles();
        // The next period is expected 28 days after the last start, given here in seconds.
        double next = lastStart.plusDays(28).getSeconds();
        int current = 0;
        for (int i = 0; i < cycles.size(); i++) {
            double end = cycles.get(i).getMenstruation().getStart().getMean();
            // The strict comparison keeps the earlier cycle when two are equally close.
            if (Math.abs(end - next) < Math.abs(cycles.get(current).getMenstruation().getStart().getMean() - next)) current = i;
        }
        // Calling the carousel callback directly builds the chart for the chosen cycle.
        tab.onSelectionChanged(current);
        CombinedChart chart = tab.requireView().findViewById(R.id.defaultChartView);
        assertNotNull(chart.getData());
        assertTrue(chart.getData().getLineData().getEntryCount() > 0);
    }

    /** The calendar cell times-square binds to the given day. */
    public static CalendarCellView cell(View view, Date day) throws Exception {
        // Only cells that belong to their own month are matched, so a day that also appears as
        // filler in a neighbouring month's grid gives a single cell.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
            // The cell's tag exposes its date only through a getDate method on the tag's own
            // class, which is found and called by reflection.
            java.lang.reflect.Method date = view.getTag().getClass().getDeclaredMethod("getDate");
            date.setAccessible(true);
            // Dates are compared by day, not by instant, so the time of day does not matter.
            if (Moment.companion.fromDate((Date) date.invoke(view.getTag())).isSameDay(Moment.companion.fromDate(day))) {
                return (CalendarCellView) view;
            }
        }
        // A depth-first search over child views that returns the first match, or null if no cell
        // shows the day.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }
}
