/*
 * Drives the CameraController that CameraBaseFragment.STYLES builds for a single LH assessment.
 * Each StepListener callback is recorded as a string, so a test can compare the exact sequence of
 * steps entered, progressed, finished and reported. A null start step begins at the first intro
 * page; otherwise the controller starts on the given step.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity3.ActivityConfig;
import app.assessment.LhAssessment;
import app.camera.CameraBaseFragment.CameraController;
import app.camera.CameraBaseFragment.CameraResult;
import app.camera.CameraBaseFragment.CaptureStep;

/** The capture state machine as the scanner activity builds it, heard through StepListener's own names. */
@RunWith(RobolectricTestRunner.class)
public class CameraFlowManagerTest {
    private final List<String> heard = new ArrayList<>();

    private final CameraBaseFragment.StepListener listener = new CameraBaseFragment.StepListener() {
        // Each callback is logged with its step and arguments, so the list keeps the order of the
        // calls.
        @Override public void onStepEntered(CaptureStep step, CameraBaseFragment fragment) { heard.add("entered " + step); }
        @Override public void onProgress(CaptureStep step, int currentIndex, int size) { heard.add("progress " + step + " " + currentIndex + " " + size); }
        @Override public void onStepFinished(CaptureStep step) { heard.add("finished " + step); }
        @Override public void onResult(CaptureStep step, CameraResult result) { heard.add("result " + step); }
    };

    private CameraController manager(CaptureStep start) {
        List<ActivityConfig> assessments = Collections.singletonList(new LhAssessment());
        return CameraBaseFragment.STYLES.createController(RuntimeEnvironment.getApplication(), assessments, listener, start, false);
    }

    @Test
    public void eachStepIsReportedOnceUnderTheListenersNames() {
        CameraController manager = manager(null);
        // Without a start step, the controller begins on the dip intro page.
        assertEquals(CaptureStep.Intro1DipFragment, manager.getCaptureStep());
        manager.finishCapture();
        manager.setSize(1, 2);
        manager.attachFragment(new CameraTimerPage());
        // Without the capture hints, the testing page leads straight to the capture.
        manager.finishCapture();
        manager.startCamera();
        // The list is compared whole, so any extra, missing or repeated callback fails the test.
        assertEquals(List.of("finished Intro2TimerFragment", "progress Intro2TimerFragment 1 2",
                "entered Intro2TimerFragment", "finished Intro3TestingFragment", "finished CaptureFragment"), heard);
    }

    @Test
    public void photoWithNoDetectedStripStaysOnCaptureUntilHandedOver() {
        CameraController manager = manager(CaptureStep.CaptureFragment);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // For a blank 8 by 8 bitmap with no detected strips, analyseFrame returns false and the
        // step stays on capture.
        assertFalse(manager.analyseFrame(photo, Collections.emptyList()));
        assertEquals(CaptureStep.CaptureFragment, manager.getCaptureStep());
        // Only handing the bitmap over with setBitmap moves on to the scale step. reset then
        // returns to capture.
        manager.setBitmap(photo);
        assertEquals(CaptureStep.ScaleFragment, manager.getCaptureStep());
        manager.reset();
        assertEquals(CaptureStep.CaptureFragment, manager.getCaptureStep());
    }
}
