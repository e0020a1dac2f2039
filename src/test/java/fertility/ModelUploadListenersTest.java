package fertility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.PhotoRepository;
import app.activity.BackendTask;
import app.activity2.MenstrualFlowActivity;
import app.activity2.SexualActivity;
import app.activity2.UserRegistration;
import app.backend.BackendManager;
import app.backend.TaskRepository;
import app.chart.BackendTaskInjector;
import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.measure.PeriodType;
import app.model.AppSettings;
import app.model.Moment;

/** The model listeners MainActivity installs to queue uploads: BackendTaskInjector and the one-off FertilityFixListener. */
@RunWith(RobolectricTestRunner.class)
public class ModelUploadListenersTest {
    private static final String FIX = "f001-invalid-detection-enum";
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendManager backend;

    @Before
    public void setUp() throws Exception {
        ModelProviderTest.freshProcess();
        // Nothing listens there: the queue stays on the device.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("android_app_server_url", "http://127.0.0.1:9/").commit();
        backend = BackendManager.companion.create(context, false, null, null);
        backend.initialize();
    }

    private List<BackendTask> queued() {
        return new TaskRepository(context, "tasks.bin", true).loadTasks();
    }

    private static <T> int count(List<BackendTask> tasks, Class<T> type) {
        int n = 0;
        for (BackendTask t : tasks) n += type.isInstance(t) ? 1 : 0;
        return n;
    }

    /** A period entered through the model's editor is queued as a menstrual-flow upload, unless uploads are disabled. */
    @Test
    public void injectorQueuesModelEditsUnlessUploadsAreDisabled() throws Exception {
        ModelProvider.registry.installListener(new BackendTaskInjector(context, backend));
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        CalendarDateInfo day = model.getDayStateAt(Moment.companion.nowPlus(0.0).plusDays(-3).toDate()).toModel();
        day.setPeriod(PeriodType.Light);
        day.setPeriodStart(true);
        assertTrue(model.canChange(day, "period"));
        ModelProviderTest.settle();
        assertEquals(1, count(queued(), MenstrualFlowActivity.class));

        AppSettings.Companion.getInstance(context).setUploadDisabled(true);
        CalendarDateInfo next = model.getDayStateAt(Moment.companion.nowPlus(0.0).plusDays(-2).toDate()).toModel();
        next.setPeriod(PeriodType.Medium);
        assertTrue(model.canChange(next, "period"));
        ModelProviderTest.settle();
        assertEquals(1, count(queued(), MenstrualFlowActivity.class));
    }

    /** Once the model is ready the fix re-queues each stored day of July-October 2020 and the registration, then is marked applied. */
    @Test
    public void fixRunsOnceOnAReadyModel() throws Exception {
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        ModelProviderTest.settle();
        // Developer test data: three cycles of four period days and one intercourse day, mid-July to mid-October 2020.
        List<CalendarDateInfo> days = CalendarDateInfo.companion.listOf(java.sql.Date.valueOf("2020-10-15"));
        model.applyEntries(days);
        ModelProviderTest.settle();
        AppSettings settings = AppSettings.Companion.getInstance(context);
        assertTrue(settings.getFixList().isMissing(FIX));

        FertilityFixListener fix = new FertilityFixListener(context, backend, PhotoRepository.companion.create(context, false));
        fix.onInitialized(model);
        List<BackendTask> tasks = queued();
        assertEquals(12, count(tasks, MenstrualFlowActivity.class));
        assertEquals(3, count(tasks, SexualActivity.class));
        assertTrue(tasks.get(tasks.size() - 1) instanceof UserRegistration);
        assertFalse(settings.getFixList().isMissing(FIX));

        fix.onInitialized(model);
        assertEquals(tasks.size(), queued().size());
    }
}
