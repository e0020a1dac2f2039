/*
 * Builds a prediction model from a few synthetic diary entries and checks the chart data that
 * CycleChartBuilder makes for one 28-day cycle. The entries are turned into a measurement set, a
 * prediction build runs on the calling thread, and the resulting model feeds both the builder and
 * the expected values. The test checks, in order, the hormone lines, the event scatter rows, the
 * daily prediction series, and the summary kept by the builder's point counter. The scatter rows
 * get their Y positions before the combined data is built, so those positions appear in the
 * entries.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import activities.ActivityEntry;
import app.measure.CyclePredictor;
import app.measure.MeasurementSet;
import app.measure.MeasurementType;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.DateRange;
import app.model.Logger;
import app.model.Moment;
import app.prediction.BuildPredictionModelOperation;
import chartconfig.ChartMargins;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CycleChartBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fixed reference instant: day 8000 after the epoch plus eight hours. All entry dates are
     * offsets from it.
     */
    private static final Moment DAY0 = new Moment(86400.0 * 8000 + 8 * 3600);
    /**
     * The third period start, two 28-day cycles after the first; the charted cycle begins here.
     */
    private static final int CYCLE = 56;

    /**
     * Each entry covers a single instant. Any flow value also marks the day as a period start, so
     * each flow entry begins a period.
     */
    private static ActivityEntry day(int day, Double lh, PeriodType flow, Boolean intercourse) {
        Moment date = DAY0.plusDays(day);
        // The LH reading is given a second argument of zero.
        return new ActivityEntry(date, date, null, lh == null ? null : PhysicalValue.FACTORY.of(lh, 0.0), null,
                intercourse, flow, flow == null ? null : Boolean.TRUE, null);
    }

    /** Three period starts 28 days apart; LH measured around the third cycle's middle, with a gap. */
    private static CyclePredictor smallCycleModel() {
        List<ActivityEntry> entries = new ArrayList<>();
        for (int start : new int[]{0, 28, CYCLE}) {
            entries.add(day(start, null, PeriodType.Medium, null));
        }
        // LH readings paired with the days of the third cycle that follow. There are no readings
        // on days 11 and 12, and that gap splits the chart line in two.
        double[] lh = {3, 4, 4, 5, 8, 20, 45, 30};
        int[] lhDays = {8, 9, 10, 13, 14, 15, 16, 17};
        for (int i = 0; i < lh.length; i++) {
            entries.add(day(CYCLE + lhDays[i], lh[i], null, null));
        }
        // Intercourse on day 12 of the third cycle, which is x = 12 in the chart.
        entries.add(day(CYCLE + 12, null, null, true));
        BuildPredictionModelOperation build = new BuildPredictionModelOperation(null, null,
                MeasurementSet.Companion.fromRawData(entries, Logger.companion.getDefaultLogger()), null,
                Logger.companion.getDefaultLogger(), false);
        // run() builds the model on the calling thread, so the model is ready straight after.
        build.run();
        assertNotNull(build.getModel());
        return build.getModel();
    }

    /**
     * Finds a data set by its exact label and fails the test if none matches.
     */
    private static <T extends IDataSet<? extends Entry>> T labelled(List<T> sets, String label) {
        for (T set : sets) {
            if (label.equals(set.getLabel())) {
                return set;
            }
        }
        throw new AssertionError("no set labelled " + label);
    }

    @Test
    public void buildsHormoneLinesAndPredictionSeriesForACycle() {
        CyclePredictor model = smallCycleModel();
        Moment start = DAY0.plusDays(CYCLE);
        // The range runs from day 0 to day 28 inclusive, which makes the 29 daily points checked
        // below.
        DateRange range = new DateRange(start, start.plusDays(28));
        CycleChartBuilder builder = new CycleChartBuilder(context, model, PredictionNotifier.Companion.getInstance(context), range,
                null, new ChartMargins(0.05, 0.125, 0.2));

        // Hormones: the LH line is split at the two-day gap; x counts days from the range start.
        List<ILineDataSet> lines = builder.buildLineData().getLineData().getDataSets();
        assertEquals(2, lines.size());
        ILineDataSet first = lines.get(0);
        assertEquals("LH", first.getLabel());
        assertNull(lines.get(1).getLabel());
        // The first segment holds days 8, 9 and 10, with values 3, 4 and 4.
        assertEquals(3, first.getEntryCount());
        assertEquals(8f, first.getEntryForIndex(0).getX(), 0f);
        assertEquals(4f, first.getEntryForIndex(2).getY(), 0f);
        // The second segment starts at day 13, so its third entry is day 15, with value 20.
        assertEquals(20f, lines.get(1).getEntryForIndex(2).getY(), 0f);
        // All eight LH readings are counted, not just those in the first segment.
        assertEquals(Integer.valueOf(8), builder.getPointCounter().getCounts().get(MeasurementType.Lh));

        // Events: period start and intercourse rows, then the prediction series.
        builder.getMenstruationFlow().setYPosition(115f);
        builder.getSexualActivity().setYPosition(135f);
        CombinedData events = builder.buildCombinedData();
        List<IScatterDataSet> scatter = events.getScatterData().getDataSets();
        // The period start falls on the range start, so its x is 0.
        assertEquals(0f, scatter.get(0).getEntryForIndex(0).getX(), 0f);
        assertEquals(115f, scatter.get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(12f, scatter.get(1).getEntryForIndex(0).getX(), 0f);
        assertEquals(135f, scatter.get(1).getEntryForIndex(0).getY(), 0f);
        assertEquals(Integer.valueOf(1), builder.getPointCounter().getCounts().get(MeasurementType.SexualActivity));

        // One fertility point per day (the first, unlabelled line), valued as the model predicts;
        // menstruation is drawn as
        // scatter only, with the menstruation (not the fertility) prediction.
        ILineDataSet fertility = events.getLineData().getDataSets().get(0);
        IScatterDataSet menstruation = labelled(scatter, "Period");
        // One entry for each day from 0 to 28.
        assertEquals(29, fertility.getEntryCount());
        for (int d = 0; d <= 28; d++) {
            assertEquals(model.predict(start.plusDays(d)).getFertility(), fertility.getEntryForIndex(d).getY(), 1e-6);
            assertEquals(model.predict(start.plusDays(d)).getMenstruation(), menstruation.getEntryForIndex(d).getY(), 1e-6);
        }
        assertEquals(2, events.getLineData().getDataSetCount());

        // The summary: the fertile window holds the days at or above the tooltip threshold.
        DateRange window = builder.getPointCounter().getFertileWindow();
        assertNotNull(window);
        for (int d = 0; d <= 28; d++) {
            // A day belongs to the fertile window exactly when its predicted fertility is at least
            // 0.05.
            boolean fertile = model.predict(start.plusDays(d)).getFertility() >= 0.05;
            assertEquals("day " + d, fertile, window.contains(start.plusDays(d)));
        }
        // A cycle-length prediction keeps ovulation below the notifier's ratio (0.28): no point.
        assertEquals(0, labelled(scatter, "Ovulation").getEntryCount());
        assertNull(builder.getPointCounter().getOvulationDate());
    }
}
