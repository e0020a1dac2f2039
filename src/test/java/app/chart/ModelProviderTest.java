/*
 * Tests ModelProvider's shared model from edits to stored entries, through rebuilt predictions, to
 * a reload in a simulated new process. The static helpers are also used by other test classes.
 * freshProcess clears the singletons and listeners. addPeriods stores five period starts. settle
 * blocks until the rebuilds that are pending have reached the main thread. Callers must settle
 * after each change before reading predictions, because rebuilds run off the main thread and
 * report back through the main looper.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.ActivityEntry;
import app.errors.NoLastPeriodError;
import app.measure.CyclePredictor;
import app.measure.PhysicalValue;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Logger;
import app.model.Moment;
import app.prediction.BuildPredictionModelOperation;
import app.prediction.ModelUpdateTask;
import app.prediction.Operation;
import app.prediction.PredictionListener;

@RunWith(RobolectricTestRunner.class)
public class ModelProviderTest {
    static final int CYCLE = 28;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The errors of each fertility update, in the order the listener received them.
     */
    private final List<Throwable[]> updates = new ArrayList<>();

    /** A new process: no settings, no shared model, no listeners, no notifier. */
    public static void freshProcess() throws Exception {
        // The settings and notifier singletons are nulled by reflection, so the next access
        // creates them again from stored data.
        for (Class<?> c : new Class<?>[]{AppSettings.class, PredictionNotifier.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == AppSettings.class ? "instance" : "INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        ModelProvider.setInstance(null);
        // Listeners left by an earlier test would otherwise receive this test's updates.
        ModelProvider.getListeners().clear();
    }

    /** Waits until every rebuild asked for so far has reached the main thread. */
    public static void settle() throws InterruptedException {
        // A one-element array, so the anonymous listener can set the flag.
        final boolean[] done = {false};
        // An empty rebuild whose only effect is to mark completion.
        new ModelUpdateTask(Collections::emptyList, null, new PredictionListener() {
            public void onMeasurementsChanged(List<ActivityEntry> m, Moment date) { }
            public void operation(Operation operation) { }
            public boolean canPerform(BuildPredictionModelOperation operation) { return true; }
            public void onUpdateStarted(CyclePredictor model) { }
            public Object buildCache(CyclePredictor model) { return null; }
            public void onUpdateCompleted(boolean ok, CyclePredictor model, Throwable[] errors, Object result) { done[0] = true; }
        }, Logger.companion.getDefaultLogger()).execute();
        // One build thread: when this empty build is over, so are the ones asked for before it.
        for (int i = 0; i < 500 && !done[0]; i++) {
            // At most 500 rounds of 20 ms, about ten seconds. The main looper is idled each round
            // so the posted completion callbacks can run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test instead of going on with a model that is not settled.
        assertTrue("rebuilds finished", done[0]);
    }

    /** Five period starts, the last one ten days ago. */
    public static Moment addPeriods(ModelProvider.MutableModel model) {
        // The start of today moved back ten days.
        Moment lastStart = Moment.companion.nowPlus(0.0).startOfDay().plusDays(-10);
        List<CalendarDate> starts = new ArrayList<>();
        // c runs from 4 down to 0, which gives starts 112, 84, 56, 28 and 0 days before the last
        // one, oldest first.
        for (int c = 4; c >= 0; c--) {
            starts.add(CalendarDate.companion.fromMoment(lastStart.plusDays(-c * CYCLE)));
        }
        model.addEntries(starts);
        return lastStart;
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Registered through the registry, so it sees updates for the model that getOrCreate
        // returns.
        ModelProvider.registry.addListener(new ModelProvider.ModelListenerAdapter() {
            @Override
            public void onFertilityUpdated(ModelProvider.MutableModel host, CyclePredictor old, CyclePredictor now, Throwable[] errors) {
                updates.add(errors);
            }
        });
    }

    @Test
    public void entriesSavedThroughTheEditorAreStoredAndBecomeDailyPredictions() throws Exception {
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        Moment lastStart = addPeriods(model);
        // LH goes on day 8 after the last start, near the middle of the predicted cycle.
        Date lhDay = lastStart.plusDays(8).toDate();
        CalendarDateInfo day = model.getDayStateAt(lhDay).toModel();
        day.setLh(new PhysicalValue(20.0, 1.0));
        day.setIntercourseProtected(false);
        // canChange returns true when the edited day is accepted.
        assertTrue(model.canChange(day, "lh"));
        // save persists the entries so a later process can read them back.
        model.save();
        settle();

        assertTrue(model.isReady());
        assertTrue(model.getFertilityModel() != null);
        // Ten days have passed since the last start, so the current cycle day is 10, counted from
        // 0.
        assertEquals(10, model.getCurrentCycleDay());
        assertEquals(10, model.getDayStateAt(new Date()).getDayOffset());
        // The next period is predicted a cycle after the last start, the fertile window before it.
        assertTrue(model.getDayStateAt(lastStart.plusDays(CYCLE + 1).toDate()).getPrediction().getMenstruation() > 0.25);
        boolean fertile = false;
        // At least one day between day 8 and day 19 must reach the fertility threshold of 0.05.
        for (int d = 8; d < 20; d++) {
            fertile |= model.getDayStateAt(lastStart.plusDays(d).toDate()).getPrediction().getFertility() >= 0.05;
        }
        assertTrue(fertile);

        // A new process reads the stored entries back.
        freshProcess();
        // With the singletons cleared, getOrCreate has to load the model from storage.
        ModelProvider.MutableModel reloaded = ModelProvider.registry.getOrCreate(context);
        settle();
        CalendarDateInfo stored = reloaded.getDayStateAt(lhDay).toModel();
        assertEquals(20.0, stored.getLh().getMean(), 1e-9);
        assertEquals(Boolean.FALSE, stored.getIntercourseProtected());
        assertTrue(reloaded.getFertilityModel() != null);
    }

    @Test
    public void withoutAPeriodTheModelReportsItsOwnError() throws Exception {
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        // No entries are stored, so the first rebuild fails.
        settle();

        assertNull(model.getFertilityModel());
        Throwable[] errors = updates.get(updates.size() - 1);
        assertTrue(errors.length == 1 && errors[0] instanceof NoLastPeriodError);
        // Integer.MIN_VALUE stands for a day offset that cannot be computed without a last period.
        assertEquals(Integer.MIN_VALUE, model.getDayStateAt(new Date()).getDayOffset());
    }
}
