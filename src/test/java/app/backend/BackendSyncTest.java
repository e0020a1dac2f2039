/*
 * Runs the backend upload queue end to end against a DocumentServer on loopback under Robolectric.
 * Before each test, the AppSettings singleton is reset, an active Wi-Fi network with internet is
 * faked, and the server is started with its base URL stored as the app's server URL preference.
 * After each test, the server is stopped. Tests enqueue records on a BackendManager, then poll
 * with await until the saved queue file empties and documents appear on or vanish from the server.
 * The server is read directly over HTTP with the credentials the app stored after registering.
 */
package app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.CaptureKind;
import activities.PhotoItem;
import android.content.Context;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import app.activity.ActivityRecord;
import app.activity.BackendTask;
import app.activity2.LhMeasurement;
import app.activity2.MenstrualFlowActivity;
import app.activity2.PregnancyActivity;
import app.activity2.UserRegistration;
import app.evrilix.PadResult;
import app.evrilix.TestStripResult;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Moment;
import app.securestorage.SecureStorageProvider;
import com.evvazo.capture.DetectionType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import imaging.ChromaticityPoint;
import imaging.CiColor;
import imaging.SampleRegion;
import internal.DelayEventTask;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.docserver.DocumentServer;

/** The upload queue against the document server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CalendarDate day = new CalendarDate(2026, 3, 14);
    private DocumentServer server;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        // Sets the private AppSettings instance field to null by reflection, so settings are not
        // carried over from an earlier test.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Gives the active network Wi-Fi transport and internet capability, so connectivity checks
        // see a usable network.
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new DocumentServer(0);
        server.start();
        // commit writes synchronously, so the URL is stored before any manager is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("android_app_server_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private BackendManager newManager() {
        // initialize runs right after creation. The retry test calls it a second time on the same
        // manager.
        BackendManager manager = BackendManager.companion.create(context, false, null, null);
        manager.initialize();
        return manager;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls for up to 40 seconds. Each turn advances the paused main looper by 200 ms so
        // posted and delayed work runs, then sleeps briefly so background threads can progress.
        long end = System.currentTimeMillis() + 40_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    private boolean queueSaved(int size) {
        // Reads the persisted queue through a new TaskRepository on the manager's file, so the
        // count shows what is on disk. A count of 0 means no task is left.
        return new TaskRepository(context, "tasks.bin", true).loadTasks().size() == size;
    }

    private ServerCredentials credentials() {
        // Credentials are looked up by the server URL plus backend/. The tests treat null as
        // registration not yet done.
        return CredentialStore.Companion.getCredentials(context, server.baseUrl() + "backend/");
    }

    /** GET from the user's database: the body, or null on 404. */
    private byte[] read(String path) throws Exception {
        ServerCredentials c = credentials();
        Request request = new Request.Builder()
                .url(server.baseUrl() + "db/" + c.getUser() + "/" + path)
                .header("Authorization", Credentials.basic(c.getUser(), c.getPassword())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A 404 means the document or attachment does not exist; docGone turns that into true.
            if (response.code() == 404) return null;
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    private JsonObject readDoc(String activity, CalendarDate date) throws Exception {
        // The key from ActivityRecord.Keys.buildKey is URL-encoded so the whole key stays one path
        // segment under the user's database.
        byte[] body = read(java.net.URLEncoder.encode(ActivityRecord.Keys.buildKey(activity, credentials(), date), "UTF-8"));
        return body == null ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private LhMeasurement lhResult() throws Exception {
        File photo = new File(context.getFilesDir(), "lh_result.jpg");
        // The photo is written through secure storage, as the upload reads it. The first test
        // later expects this file to be deleted after upload.
        SecureStorageProvider.factory.getOrCreateStorage(context)
                .writeEncrypted(photo, "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        PhotoItem item = new PhotoItem(Moment.companion.fromDate(new java.util.Date()), photo.getAbsolutePath(),
                CaptureKind.FinalResult, "image/jpeg");
        // The single pad's mean of 12.5 is what the uploaded document's pads array is checked
        // against.
        PadResult pad = new PadResult("test", PhysicalValue.FACTORY.create(12.5, 0.25), 0.1,
                new ChromaticityPoint(0.3, 0.4), new CiColor(51, 102, 153), new SampleRegion(1, 2, 3, 4));
        TestStripResult result = new TestStripResult("1", "lh", new PadResult[]{pad}, DetectionType.OpenCV, null, null);
        return new LhMeasurement(day, result, Collections.singletonList(item), null);
    }

    @Test
    public void queuedRecordsAreRegisteredForUploadedReadBackAndDeleted() throws Exception {
        BackendManager manager = newManager();
        MenstrualFlowActivity period = new MenstrualFlowActivity(day, PeriodType.Medium, true, null);
        manager.enqueueAll(Arrays.asList(lhResult(), period, new UserRegistration()));
        // The queue file is read while the manager may rewrite it, so the last task's document is awaited too.
        await("upload", () -> credentials() != null && !docGone("userRegistration", null) && queueSaved(0));

        JsonObject lh = readDoc("measureLH", day);
        assertEquals("2026-03-14", lh.get("date").getAsString());
        assertEquals("opencv", lh.get("detection").getAsString());
        assertEquals(12.5, lh.getAsJsonArray("pads").get(0).getAsJsonObject().get("mean").getAsDouble(), 0);
        // The photo is uploaded as the resultImage attachment. Reading that attachment path
        // returns the plain bytes that were encrypted locally.
        assertTrue(lh.getAsJsonObject("_attachments").has("resultImage"));
        assertEquals("jpeg bytes", new String(read(java.net.URLEncoder.encode(
                ActivityRecord.Keys.buildKey("measureLH", credentials(), day), "UTF-8") + "/resultImage"), StandardCharsets.UTF_8));
        assertFalse("local photo removed after upload", new File(context.getFilesDir(), "lh_result.jpg").exists());
        assertTrue(readDoc("indicateMenstrualFlow", day).get("cycleStart").getAsBoolean());
        assertEquals("fcm", readDoc("userRegistration", null).get("notificationSystem").getAsString());

        // buildRequest on the uploaded record gives the task that removes its document, so the
        // test waits for a 404.
        manager.enqueue(period.buildRequest());
        await("delete", () -> queueSaved(0) && docGone("indicateMenstrualFlow", day));
    }

    private static boolean failed(String title) {
        // A failed task is recognised by the BackendManager log message "Failed: " followed by the
        // activity name.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("BackendManager").stream()
                .anyMatch(l -> l.msg.equals("Failed: " + title));
    }

    /** Stops the server; returns a not yet started one on the same port. */
    private DocumentServer serverDown() {
        // The replacement uses the old port, so the URL already stored in preferences reaches it
        // once it is started.
        DocumentServer later = new DocumentServer(server.getPort());
        server.stop();
        server = later;
        return later;
    }

    @Test
    public void withTheServerDownTheTaskStaysQueuedAndIsRetried() throws Exception {
        DocumentServer later = serverDown();
        BackendManager manager = newManager();
        manager.enqueue(new PregnancyActivity(day, true, true, null));
        // With no server, the task's failure is logged, yet the task must remain in the saved
        // queue.
        await("registration fails", () -> failed("measurePregnancy"));
        assertTrue(queueSaved(1));

        later.start();
        // Calling initialize again on the same manager is what sends the saved task once the
        // server is up.
        manager.initialize();
        await("retried upload", () -> queueSaved(0));
        assertEquals("true", readDoc("measurePregnancy", day).get("resultString").getAsString());
    }

    @Test
    public void aNewManagerUploadsWhatTheSavedQueueHeld() throws Exception {
        DocumentServer later = serverDown();
        newManager().enqueue(new PregnancyActivity(day, false, true, null));
        await("registration fails", () -> failed("measurePregnancy"));

        later.start();
        // A fresh manager with nothing enqueued must load the queue the first manager saved and
        // upload it.
        newManager();
        await("upload after reload", () -> queueSaved(0) && credentials() != null);
        assertEquals("false", readDoc("measurePregnancy", day).get("resultString").getAsString());
    }

    @Test
    public void aRecordNotUpdatableIsWrittenOnlyWhileTheDocumentIsMissing() throws Exception {
        PregnancyActivity first = new PregnancyActivity(day, true, false, null);
        // Not updatable: the first upload creates the document, and the second record, with a
        // false result, must not overwrite it, so resultString stays true.
        first.setUpdatable(false);
        newManager().enqueue(first);
        await("first upload", () -> queueSaved(0) && credentials() != null);
        String user = credentials().getUser();

        // A new manager reads the stored credentials back instead of registering again.
        PregnancyActivity second = new PregnancyActivity(day, false, false, null);
        second.setUpdatable(false);
        BackendManager manager = newManager();
        // This delete targets a menstrual flow document that was never uploaded. The queue must
        // still empty, so a missing document does not keep the task queued.
        manager.enqueueAll(Arrays.asList(second, new MenstrualFlowActivity(day, PeriodType.Light, false, null).buildRequest()));
        await("second upload and delete of a missing document", () -> queueSaved(0));
        assertEquals(user, credentials().getUser());
        assertEquals("true", readDoc("measurePregnancy", day).get("resultString").getAsString());
    }

    @Test
    public void restoredTasksGetTheirDefaultsBack() throws Exception {
        PregnancyActivity record = new PregnancyActivity(day, true, false, null);
        record.setUpdatable(false);
        TaskRepository repository = new TaskRepository(context, "tasks.bin", true);
        // Four tasks are saved, but DelayEventTask does not persist, so three come back, in their
        // saved order.
        repository.saveTasks(Arrays.asList(new DelayEventTask(5L), record, lhResult(), new app.tasks.BackendSyncTask()));
        List<BackendTask> restored = repository.loadTasks();

        assertEquals(3, restored.size());
        // The record saved with updatable false reads back as updatable, so restoring gives the
        // default back rather than the saved flag.
        assertTrue(((ActivityRecord) restored.get(0)).getUpdatable());
        assertEquals("measurePregnancy", restored.get(0).getActivity());
        assertTrue(restored.get(1) instanceof LhMeasurement);
        assertTrue(restored.get(2) instanceof app.tasks.BackendSyncTask);
    }

    private boolean docGone(String activity, CalendarDate date) {
        // Checked exceptions are wrapped so the method can be called inside the BooleanSupplier
        // lambdas given to await.
        try {
            return readDoc(activity, date) == null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
