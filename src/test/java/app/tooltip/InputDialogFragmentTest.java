/*
 * Drives the input dialog through its tabs inside a host activity and checks what reaches storage
 * and the fertility model. Setup starts from a fresh process state and confirms there is no model
 * yet. Helpers do four jobs: open shows the dialog on a chosen tab, and the others find the
 * visible tab fragment, answer a confirmation dialog, and read the day's entry back from a new
 * repository on activities.bin. Each UI action is followed by idling the main looper so posted
 * work runs before the checks.
 */
package app.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import activities.ActivityEntry;
import activities.FileActivityRepository;
import app.camera.IntercourseInputFragment;
import app.camera.PeriodInputFragment;
import app.camera.TestingFragment;
import android.app.Activity;
import android.content.Intent;
import app.assessment.LhAssessment;
import app.evrilix.PadResult;
import app.measure.PhysicalValue;
import com.evvazo.capture.DetectionType;
import com.evvazo.pearl.ui.activities.CameraScannerActivity;
import imaging.ChromaticityPoint;
import imaging.CiColor;
import imaging.SampleRegion;
import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.shadows.ShadowActivity;
import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.measure.PeriodType;
import app.model.Moment;
import com.evvazo.pearl.R;

@RunWith(RobolectricTestRunner.class)
public class InputDialogFragmentTest {
    private AppCompatActivity host;
    /**
     * The day the dialog edits and storedEntry reads, fixed when the test instance is created.
     */
    private final Date day = new Date();

    @Before
    public void setUp() throws Exception {
        ModelProviderTest.freshProcess();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        ModelProviderTest.settle();
        // No fertility model exists yet; the period test relies on this to show that its save
        // creates one.
        assertNull(ModelProvider.registry.getOrCreate(host).getFertilityModel());
    }

    private InputDialogFragment open(InputDialogFragment.NavigateTab tab) {
        // show returns true when the dialog is shown, and idling lets the fragment transaction
        // commit before the dialog is looked up by its tag.
        assertTrue(InputDialogFragment.Companion.show(host, CalendarDateInfo.Companion.createDefault(), tab, true, false));
        shadowOf(Looper.getMainLooper()).idle();
        return (InputDialogFragment) host.getSupportFragmentManager().findFragmentByTag("PearlInputDialog");
    }

    private Fragment currentTab(InputDialogFragment dialog) {
        ViewPager pager = dialog.requireView().findViewById(R.id.pagerContainer);
        // Several tab fragments can be attached at once, so the visible one is found by matching
        // its class against the adapter's item at the pager's current index.
        return dialog.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                        .getItem(pager.getCurrentItem()).getClass()).findFirst().get();
    }

    /** The stored entry of the day, as a new repository reads it from activities.bin. */
    private ActivityEntry storedEntry() throws Exception {
        // Settling first lets pending saves finish before the file is read. The last loaded entry
        // is returned, or null when there are none.
        ModelProviderTest.settle();
        List<ActivityEntry> entries = FileActivityRepository.storage.createDefault(host, "activities.bin")
                .load(Moment.companion.fromDate(day), 3);
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    /** Answers the confirmation dialog that a tab opened with its button 0 (yes) or 1 (no). */
    private void answer(Fragment tab, int which) {
        FragmentManager fm = tab.getParentFragmentManager();
        ConfirmationDialog confirmation = null;
        // If several confirmations are open, the last one listed is answered.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ConfirmationDialog) confirmation = (ConfirmationDialog) f;
        }
        assertNotNull("a confirmation is asked", confirmation);
        Dialog shown = confirmation.getDialog();
        ((AlertDialog) shown).getButton(which == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPeriodStartWithItsFlowIsSavedIntoTheModel() throws Exception {
        InputDialogFragment dialog = open(InputDialogFragment.NavigateTab.Menstruation);
        Fragment tab = currentTab(dialog);
        assertTrue(tab instanceof PeriodInputFragment);

        // Tapping Heavy opens a confirmation, and answering yes stores the Heavy flow with the
        // start flag set.
        tab.requireView().findViewById(R.id.togglePeriodHeavy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(tab, 0);

        ActivityEntry stored = storedEntry();
        assertNotNull(stored);
        assertEquals(PeriodType.Heavy, stored.getMenstruation());
        assertEquals(Boolean.TRUE, stored.getMenstruationStart());
        // The model that had no period to start from now predicts from this one.
        assertNotNull(ModelProvider.registry.getOrCreate(host).getFertilityModel());
        // The day just marked is the period start, so its offset in the cycle is 0.
        assertEquals(0, ModelProvider.registry.getOrCreate(host).getDayStateAt(day).getDayOffset());
    }

    @Test
    public void intercourseIsMarkedProtectedThenUnprotected() throws Exception {
        InputDialogFragment dialog = open(InputDialogFragment.NavigateTab.Intercourse);
        Fragment tab = currentTab(dialog);
        assertTrue(tab instanceof IntercourseInputFragment);

        tab.requireView().findViewById(R.id.toggleProtected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test answers no confirmation here, and each toggle is stored: protected gives TRUE,
        // then unprotected overwrites it with FALSE.
        assertEquals(Boolean.TRUE, storedEntry().getIntercourseActivity());

        tab.requireView().findViewById(R.id.toggleUnprotected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, storedEntry().getIntercourseActivity());
    }

    @Test
    public void theTestingTabStartsTheScanAndSavesItsResult() throws Exception {
        InputDialogFragment dialog = open(InputDialogFragment.NavigateTab.Testing);
        Fragment tab = currentTab(dialog);
        assertTrue(tab instanceof TestingFragment);

        tab.requireView().findViewById(R.id.buttonTesting1).performClick();
        // The first testing row launches the camera scanner for a result, and the test then
        // delivers that result itself.
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CameraScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // A reading with mean 0.42 stands in for the scan. The two image files get a few bytes so
        // the media references point at files that exist.
        PadResult test = new PadResult("test", PhysicalValue.FACTORY.create(0.42, 0.01), 0.0,
                new ChromaticityPoint(0.3, 0.3), CiColor.getBlack(), SampleRegion.Companion.empty());
        java.io.File capture = new java.io.File(host.getCacheDir(), "capture.jpg");
        java.io.File report = new java.io.File(host.getCacheDir(), "result.png");
        java.nio.file.Files.write(capture.toPath(), new byte[]{1, 2, 3});
        java.nio.file.Files.write(report.toPath(), new byte[]{4, 5, 6});
        ArrayList<CameraScannerActivity.CameraScannerResult> results = new ArrayList<>(Collections.singletonList(
                new CameraScannerActivity.CameraScannerResult("1", "lh", new LhAssessment(), DetectionType.OpenCV,
                        new app.evrilix.MediaRef(capture.getPath(), activities.CaptureKind.RawCapture, "image/jpeg"),
                        new app.evrilix.MediaRef(report.getPath(), activities.CaptureKind.FinalResult, "image/png"),
                        test, Collections.singletonList(test))));
        // The result list returns under the camera-result extra with RESULT_OK.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("camera-result", results));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0.42, storedEntry().getLh().getMean(), 1e-9);
        // The scan's photos are kept for the day, for the upload.
        assertNotNull(activities.PhotoRepository.companion.create(host, false).loadEntry(Moment.companion.fromDate(day)));

        // A second tap on a row with a result asks to delete it; yes removes it.
        tab.requireView().findViewById(R.id.buttonTesting1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(tab, 0);
        ActivityEntry after = storedEntry();
        // The delete may drop the whole entry or only clear its LH value, and either outcome
        // passes.
        assertTrue(after == null || after.getLh() == null);
    }
}
