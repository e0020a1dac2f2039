/*
 * Opens ImportConfirmationActivity with a VIEW intent on a JSON export and checks the preview
 * message and list. It also checks that confirming writes the entries into the model and storage
 * only once setup is complete. A further test parses the same export directly to show each detail
 * lands in its own field. Each test starts from freshProcess.
 */
package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.measure.PeriodType;
import app.model.AppSettings;
import app.model.CalendarDate;
import com.evvazo.pearl.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ImportConfirmationActivityTest {
    /**
     * Holds three entries whose dates are day offsets, -40, -12 and -2, read relative to today;
     * the tests check today minus 12 and minus 40. The -12 entry holds a period start with value 3
     * and intercourse, and the -2 entry holds LH and FSH with mean and variance.
     */
    private static final String EXPORT = "{\"metadata\":{},\"data\":["
            + "{\"date\":\"-40\",\"details\":[{\"type\":\"menstruation\",\"start\":true,\"value\":2}]},"
            + "{\"date\":\"-12\",\"details\":[{\"type\":\"menstruation\",\"start\":true,\"value\":3},{\"type\":\"intercourse\",\"value\":true}]},"
            + "{\"date\":\"-2\",\"details\":[{\"type\":\"lh\",\"value\":20,\"mean\":20,\"variance\":1},{\"type\":\"fsh\",\"value\":5,\"mean\":5,\"variance\":1}]}]}";

    @Before
    public void setUp() throws Exception {
        ModelProviderTest.freshProcess();
    }

    private static ImportConfirmationActivity open(Uri uri) {
        // The explicit class makes the intent resolve to this activity, with the JSON type set.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/json")
                .setClass(RuntimeEnvironment.getApplication(), ImportConfirmationActivity.class);
        // setup runs through resume, so the file has been read and the message set before the
        // activity is returned.
        return Robolectric.buildActivity(ImportConfirmationActivity.class, view).setup().get();
    }

    private static String message(ImportConfirmationActivity activity) {
        // txtMessage shows either the load summary or the read error.
        return ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString();
    }

    @Test
    public void exportOpenedWithTheAppIsPreviewedAndConfirmedIntoTheModel() throws Exception {
        // Setup is marked complete first; without this, confirm writes nothing, as the second test
        // shows.
        AppSettings.Companion.getInstance(RuntimeEnvironment.getApplication()).setWizardCompleted(true);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.json");
        Files.write(file.toPath(), EXPORT.getBytes(StandardCharsets.UTF_8));
        ImportConfirmationActivity activity = open(Uri.fromFile(file));
        // The message takes the form "name: N entries loaded", where name is the file's last path
        // segment.
        assertEquals("export.json: 3 entries loaded", message(activity));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerList)).getAdapter().getItemCount());

        // A successful confirm finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        assertTrue(activity.isFinishing());
        ModelProviderTest.settle();
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(activity);
        // The day 12 days back holds the imported start: value 3 reads as Heavy and intercourse
        // true as protected.
        CalendarDateInfo start = model.getDayStateAt(CalendarDate.today().minusDays(12).toDate()).toModel();
        assertTrue(start.isPeriodStart());
        assertEquals(PeriodType.Heavy, start.getPeriod());
        assertEquals(Boolean.TRUE, start.getIntercourseProtected());
        assertTrue(model.getFertilityModel() != null);
        // stored: a new process reads them back
        ModelProviderTest.freshProcess();
        model = ModelProvider.registry.getOrCreate(activity);
        ModelProviderTest.settle();
        assertTrue(model.getDayStateAt(CalendarDate.today().minusDays(40).toDate()).toModel().isPeriodStart());
        // The latest imported start was 12 days ago, so the current cycle day comes out above 10.
        assertTrue(model.getCurrentCycleDay() > 10);
    }

    @Test
    public void confirmBeforeTheSetupIsDoneWritesNothing() {
        // An unreadable path gives the error message, and confirm then leaves the activity open.
        ImportConfirmationActivity activity = open(Uri.fromFile(new File("/nonexistent/export.json")));
        assertTrue(message(activity).startsWith("The file export.json cannot be read."));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        assertFalse(activity.isFinishing());

        // The shadow content resolver serves EXPORT for this URI, so the name shown is its last
        // segment, "7".
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse("content://files/7"), new ByteArrayInputStream(EXPORT.getBytes(StandardCharsets.UTF_8)));
        activity = open(Uri.parse("content://files/7"));
        assertEquals("7: 3 entries loaded", message(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        // The file loads, but setup was never completed in this test, so confirm still refuses and
        // no ModelProvider instance is created.
        assertFalse(activity.isFinishing());
        assertNull(ModelProvider.getInstance());
    }

    @Test
    public void importedDetailsFillTheirOwnFields() {
        // EXPORT is parsed without an activity, and index 2 is the entry dated -2.
        CalendarDateInfo day = CalendarDateInfo.instance.apply(app.model.JsonSupport.parser.parse(EXPORT, true)).get(2);
        assertEquals(20.0, day.getLh().getMean(), 0.0);
        assertEquals(5.0, day.getFsh().getMean(), 0.0);
        // No PdG detail and no menstruation detail are present, so PdG stays null and the period
        // stays Unspecified.
        assertNull(day.getPdg());
        assertEquals(PeriodType.Unspecified, day.getPeriod());
    }
}
