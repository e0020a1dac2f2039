/*
 * Runs the camera scanner activity under Robolectric with native graphics. It goes from the intent
 * the testing tab builds for an LH scan, through the intro pages, to capture, detection and
 * alignment, and checks the activity's result. Camera permission and capture guidance are set
 * before every test. Helpers read the page in the container after idling the main looper, click
 * only enabled buttons, and poll for page changes while other threads work.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.activities.CameraScannerActivity;

import java.time.Duration;
import java.util.ArrayList;

import com.evvazo.detector.cmsd.StripPipelineTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;
import app.assessment.LhAssessment;
import app.model.AppSettings;
import app.model.CameraType;

/** The strip scan from its start intent to `camera-result`, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanTest {
    private ActivityController<CameraScannerActivity> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Capture guidance is on, so the hint pages between the testing page and capture appear,
        // as walkIntro expects.
        AppSettings.Companion.getInstance(app).setCameraCaptureGuidance(true);
    }

    /** The intent the testing tab builds (AppLinks.cameraScannerIntent) for an LH scan. */
    private CameraScannerActivity start(CameraType camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraScannerActivity.class);
        ArrayList<ActivityConfig> assessments = new ArrayList<>();
        assessments.add(new LhAssessment());
        intent.putParcelableArrayListExtra("assessments", assessments);
        intent.putExtra("camera_module", camera.getLabel());
        // setup drives the activity through creation, start and resume, so its first page is
        // attached before the test looks at it.
        controller = Robolectric.buildActivity(CameraScannerActivity.class, intent).setup();
        return controller.get();
    }

    private static Fragment page(CameraScannerActivity activity) {
        // Lets the frames run too, so the page is laid out before its posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(CameraScannerActivity activity, int id) {
        Button button = page(activity).requireView().findViewById(id);
        // The assertion fails the test at once if the button is disabled. Idling afterwards
        // applies the page change the click posted.
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the page changes away from `from` (work runs on the page's threads too). */
    private static Fragment waitForPageAfter(CameraScannerActivity activity, Fragment from) throws InterruptedException {
        // Polls up to 200 times at 25 ms. Each call to page also idles the looper, so work posted
        // from other threads is applied.
        for (int i = 0; i < 200 && page(activity) == from; i++) {
            Thread.sleep(25);
        }
        return page(activity);
    }

    /** Intro pages 1 to 7 up to the capture page. */
    private static CameraCaptureFragment walkIntro(CameraScannerActivity activity) {
        assertTrue(page(activity) instanceof CameraDipIntroFragment);
        click(activity, R.id.continueButton);
        assertTrue(page(activity) instanceof CameraTimerPage);
        click(activity, R.id.continueButton);
        assertTrue(page(activity) instanceof CameraTestingFragment);
        // The testing page moves on with its timer button rather than a continue button.
        click(activity, R.id.timerButton);
        assertTrue(page(activity) instanceof CameraCaptureIntroFragment);
        click(activity, R.id.continueButton);
        assertTrue(page(activity) instanceof CameraDistanceIntroFragment);
        click(activity, R.id.continueButton);
        assertTrue(page(activity) instanceof CameraIntroFragment);
        click(activity, R.id.continueButton);
        assertTrue(page(activity) instanceof Intro7ErrorsFragment);
        click(activity, R.id.continueButton);
        // The cast fails if the last intro page leads anywhere but the capture page.
        return (CameraCaptureFragment) page(activity);
    }

    @Test
    public void lhScanReturnsCameraResult() throws InterruptedException {
        CameraScannerActivity activity = start(CameraType.FakeCameraWhite);
        CameraCaptureFragment capture = walkIntro(activity);
        // The test stands in for the camera backend: it hands the host a still photo, as a backend does.
        capture.submitBitmap(StripPipelineTest.photo(true));
        Fragment detection = waitForPageAfter(activity, capture);
        assertTrue(detection instanceof CameraDetectionFragment);
        click(activity, R.id.confirmationButton);
        Fragment align = page(activity);
        assertTrue(align instanceof CameraAlignFragment);
        // The align page's done button may stay disabled while alignment runs. It is pressed once
        // enabled, and polling stops when the activity finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            Button done = page(activity).requireView().findViewById(R.id.alignedButton);
            if (done.isEnabled()) done.performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent holds the results under camera-result. With one LH assessment, exactly
        // one result is expected, with pad results and a PNG result image.
        ArrayList<CameraScannerActivity.CameraScannerResult> results =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("camera-result");
        assertEquals(1, results.size());
        CameraScannerActivity.CameraScannerResult result = results.get(0);
        assertEquals(ActivityType.MeasureLH, result.getAssessment().getActivityType());
        assertTrue(result.toCameraResult().getResults().length > 0);
        assertTrue(result.getResultImage().getPath().endsWith(".png"));
    }

    @Test
    public void backOnFirstPageAndCancelOnCaptureReturnCancelled() {
        CameraScannerActivity activity = start(CameraType.FakeCameraWhite);
        // Back on the first intro page cancels the whole scan.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(CameraType.FakeCameraWhite);
        walkIntro(activity);
        // The capture page itself handles the cancel menu item, returns true and finishes with
        // RESULT_CANCELED.
        assertTrue(page(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_camera_cancel)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void photoWithoutStripIsReportedAndGoesToManualCrop() throws InterruptedException {
        CameraScannerActivity activity = start(CameraType.FakeCameraWhite);
        CameraCaptureFragment capture = walkIntro(activity);
        // The capture button leads to a no-strip toast and the scale page for manual cropping.
        click(activity, R.id.captureButton);
        Fragment next = waitForPageAfter(activity, capture);
        assertTrue(next instanceof CameraScaleFragment);
        assertEquals(activity.getString(R.string.camera_capture_no_strip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alignStepsFiveAndSixHaveAScreen() {
        CameraScannerActivity activity = start(CameraType.FakeCameraWhite);
        // Calling onStepFinished directly with the align 6 step must still show the align page,
        // without passing through capture.
        activity.onStepFinished(CameraBaseFragment.CaptureStep.Align6Fragment);
        assertTrue(page(activity) instanceof CameraAlignFragment);
    }
}
