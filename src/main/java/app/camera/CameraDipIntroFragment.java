/*
 * Sets up the dipping-step guide screen, where three cup strip images each stand for one hormone
 * check. After the base class has handled the view, the assessment list from the camera controller
 * is passed to setStripsVisibility once per image. When there is no controller, null is passed
 * instead. The first image goes with MeasureLH, the second with MeasureFSH and the third with
 * MeasurePdG.
 */
package app.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

import com.evvazo.pearl.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CameraDipIntroFragment extends CameraGuideFragment {
    public CameraDipIntroFragment() {
        // Uses the general testing title string rather than a quick-guide title.
        super(R.layout.fragment_camera_intro1_dip, R.string.camera_testing_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        CameraBaseFragment.CameraController controller = getController();
        List<ActivityConfig> configs = controller == null ? null : controller.getAssessments();
        View findViewById = view.findViewById(R.id.cupStripImage1);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.cupStripImage1)");
        // Each image goes in its own one-element array, so each hormone type affects only its own
        // cup image.
        setStripsVisibility(new ImageView[]{(ImageView) findViewById}, configs, ActivityType.MeasureLH);
        View findViewById2 = view.findViewById(R.id.cupStripImage2);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.cupStripImage2)");
        setStripsVisibility(new ImageView[]{(ImageView) findViewById2}, configs, ActivityType.MeasureFSH);
        View findViewById3 = view.findViewById(R.id.cupStripImage3);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.cupStripImage3)");
        setStripsVisibility(new ImageView[]{(ImageView) findViewById3}, configs, ActivityType.MeasurePdG);
    }
}
