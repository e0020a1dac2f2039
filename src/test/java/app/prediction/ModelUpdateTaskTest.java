/*
 * Runs the prediction model build end to end. ModelUpdateTask reads entries from a supplier,
 * builds a CyclePredictor and reports to a PredictionListener, here the Recorder. The build helper
 * starts the task and then polls until the listener reports, idling the main looper so callbacks
 * posted there can run. Tests lay out synthetic cycles of a fixed length and check five things:
 * predicted menstruation and fertility, errors for missing or thin data, the effect of a date of
 * birth, and the reminder message a notifier derives from the model.
 */
package app.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.ActivityEntry;
import app.chart.PredictionNotifier;
import app.chart.ReminderType;
import app.errors.NoLastPeriodError;
import app.measure.CyclePredictor;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.measure.Prediction;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Logger;
import app.model.Moment;

@RunWith(RobolectricTestRunner.class)
public class ModelUpdateTaskTest {
    /**
     * Cycle length in days used to space the synthetic period starts; predictions are checked at
     * offsets from it.
     */
    private static final int CYCLE = 28;

    /** Records the end of one build. */
    static final class Recorder implements PredictionListener {
        /**
         * Set in onUpdateCompleted together with success, model and errors; build keeps polling
         * until it turns true.
         */
        boolean done;
        boolean success;
        CyclePredictor model;
        Throwable[] errors;
        /**
         * Filled by onMeasurementsChanged with the list the task loaded, so it can be compared
         * with what the supplier gave.
         */
        List<ActivityEntry> loaded;

        public void onMeasurementsChanged(List<ActivityEntry> m, Moment date) { loaded = m; }
        public void operation(Operation operation) { }
        /**
         * Defers to the interface's default implementation.
         */
        public boolean canPerform(BuildPredictionModelOperation operation) { return DefaultImpls.canPerform(this, operation); }
        public void onUpdateStarted(CyclePredictor model) { }
        public Object buildCache(CyclePredictor model) { return null; }
        public void onUpdateCompleted(boolean success, CyclePredictor model, Throwable[] errors, Object result) {
            this.done = true; this.success = success; this.model = model; this.errors = errors;
        }
    }

    static Recorder build(List<ActivityEntry> entries) throws InterruptedException {
        return build(entries, null);
    }

    static Recorder build(List<ActivityEntry> entries, Moment dateOfBirth) throws InterruptedException {
        Recorder recorder = new Recorder();
        new ModelUpdateTask(() -> entries, dateOfBirth, recorder, Logger.companion.getDefaultLogger()).execute();
        // Waits at most 200 rounds of 20 ms, about 4 seconds, and idles the main looper each round
        // so callbacks posted there are delivered. The assertion then fails the test if the build
        // never reports.
        for (int i = 0; i < 200 && !recorder.done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("build finished", recorder.done);
        return recorder;
    }

    static ActivityEntry entry(Moment day, PhysicalValue lh, PeriodType flow, Boolean start) {
        // The day fills both of the first two moment slots, and the lh value, flow and start flag
        // go in their positions; every other field is null.
        return new ActivityEntry(day, day, null, lh, null, null, flow, start, null);
    }

    @Test
    public void storedEntriesBecomeDailyPredictions() throws InterruptedException {
        Moment today = Moment.companion.nowPlus(0.0).startOfDay();
        Moment lastStart = today.plusDays(-10);
        List<ActivityEntry> entries = new ArrayList<>();
        // Five cycles: c from 4 down to 0 puts starts 112, 84, 56, 28 and 0 days before lastStart.
        // Each has a Medium start day followed by four Light days, giving 25 entries in all.
        for (int c = 4; c >= 0; c--) {
            Moment start = lastStart.plusDays(-c * CYCLE);
            entries.add(entry(start, null, PeriodType.Medium, true));
            for (int d = 1; d < 5; d++) {
                entries.add(entry(start.plusDays(d), null, PeriodType.Light, false));
            }
        }

        Recorder r = build(entries);

        assertNotNull(r.model);
        // Without strip values the model reports its own errors for FSH and LH, and predicts from
        // the periods alone.
        for (Throwable error : r.errors) {
            assertTrue(error.toString(), error instanceof measurement.errors.NotEnoughFshException
                    || error instanceof measurement.errors.NotEnoughLhException);
        }
        assertEquals(entries.size(), r.loaded.size());
        // The next period is due a cycle after the last start, the current day is well outside it.
        Moment nextPeriod = lastStart.plusDays(CYCLE);
        assertTrue(r.model.predict(nextPeriod.plusDays(1)).getMenstruation() > 0.5);
        assertTrue(r.model.predict(today).getMenstruation() < 0.25);
        // Fertile days come about two weeks before the next period, not during it.
        double bestFertility = 0;
        int bestDay = -1;
        for (int d = 0; d < CYCLE; d++) {
            Prediction p = r.model.predict(lastStart.plusDays(d));
            if (p.getFertility() > bestFertility) {
                bestFertility = p.getFertility();
                bestDay = d;
            }
        }
        assertTrue(bestFertility >= 0.05);
        assertTrue("fertile peak on cycle day " + bestDay, bestDay >= 9 && bestDay <= 15);
        assertTrue(r.model.predict(nextPeriod.plusDays(1)).getFertility() < 0.05);
    }

    @Test
    public void aPdgDayBeforeTheLhDaysAsksForFshAndPdg() throws InterruptedException {
        // Today lies two days after the last of four starts spaced one cycle apart.
        Moment lastStart = Moment.companion.nowPlus(0.0).startOfDay().plusDays(-2);
        List<ActivityEntry> entries = new ArrayList<>();
        for (int c = 3; c >= 0; c--) {
            entries.add(entry(lastStart.plusDays(-c * CYCLE), null, PeriodType.Medium, true));
        }
        Context context = RuntimeEnvironment.getApplication();
        // PdG measuring is switched on in the shared settings before the notifier runs, since the
        // expected message names PdG as well as FSH.
        AppSettings.Companion.getInstance(context).setMeasurePdGEnabled(true);
        List<String> messages = new ArrayList<>();
        // Only DoMeasurement messages are kept, so other reminder types cannot disturb the
        // single-message check.
        PredictionNotifier notifier = new PredictionNotifier(context, (type, time, message, actions) -> {
            if (type == ReminderType.DoMeasurement) messages.add(message);
        }, Logger.companion.getSecondaryLogger());
        // Cycle day 3 is an FSH day, not yet an LH day, and here a PdG day too.
        notifier.setIntervals(new Integer[]{3});

        notifier.reloadNotifications(build(entries).model);

        assertEquals(java.util.Collections.singletonList("Test FSH and PdG today."), messages);
    }

    @Test
    public void noPeriodGivesTheModelsOwnError() throws InterruptedException {
        Moment today = Moment.companion.nowPlus(0.0).startOfDay();
        List<ActivityEntry> entries = new ArrayList<>();
        // A lone LH reading with no flow and no start flag gives the build no period to start
        // from.
        entries.add(entry(today, PhysicalValue.FACTORY.of(12.0, 0.0), null, null));

        Recorder r = build(entries);

        assertFalse(r.success);
        assertNull(r.model);
        assertEquals(1, r.errors.length);
        assertTrue(r.errors[0] instanceof NoLastPeriodError);
    }

    @Test
    public void tooFewPeriodsKeepAModelWithItsError() throws InterruptedException {
        Moment start = Moment.companion.nowPlus(0.0).startOfDay().plusDays(-3);
        List<ActivityEntry> entries = new ArrayList<>();
        // One period start is too few data points, yet the build still returns a model alongside
        // its error.
        entries.add(entry(start, null, PeriodType.Heavy, true));

        Recorder r = build(entries);

        assertFalse(r.success);
        assertNotNull(r.model);
        assertTrue(r.errors[0] instanceof measurement.errors.NotEnoughDataPointsException);
        // An entry stored at the day's midnight starts its period at that midnight, not the day before.
        assertEquals(start.getSeconds(), r.model.getCycleDays().get(0).getStart().getMean(), 1.0);
        // The default cycle length still predicts the next period.
        assertTrue(r.model.predict(start.plusDays(30)).getMenstruation() > 0.5);
    }

    @Test
    public void withFewPeriodsTheCycleLengthFollowsTheAge() throws InterruptedException {
        Moment lastStart = Moment.companion.nowPlus(0.0).startOfDay().plusDays(-5);
        List<ActivityEntry> entries = new ArrayList<>();
        // Starts 58, 30 and 0 days before lastStart give gaps of 28 and 30 days.
        entries.add(entry(lastStart.plusDays(-58), null, PeriodType.Heavy, true));
        entries.add(entry(lastStart.plusDays(-30), null, PeriodType.Heavy, true));
        entries.add(entry(lastStart, null, PeriodType.Heavy, true));

        // The app hands the model the date of birth as the age wizard stores it.
        CyclePredictor aged = build(entries, CalendarDate.today().plusYears(-31).toDateTime()).model;
        CyclePredictor unknown = build(entries).model;

        // Average cycle lengths come back in seconds, so dividing by 86400 gives days, checked to
        // within 0.001 day. Both expected values lie between the gaps of 28 and 30 days.
        assertEquals(29.12, aged.getAverageCycleLength(null).getMean() / 86400, 0.001);
        assertEquals(28.63, unknown.getAverageCycleLength(null).getMean() / 86400, 0.001);
        // The next period is predicted that half day later.
        Moment due = lastStart.plusDays(29).plusSeconds(6 * 3600.0);
        assertTrue(unknown.predict(due).getMenstruation() > 0.5);
        assertTrue(aged.predict(due).getMenstruation() < 0.5);
    }
}
