/*
 * Sets up the guide screen that shows how to hold the phone for capture, using a single step
 * image. The image is offered in turn to the LH, FSH and PdG checks through updateStripImages,
 * each with its own phone drawable. The chain stops at the first call that returns true, so LH
 * takes precedence over FSH, and FSH over PdG.
 */
package app.camera;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

import com.evvazo.pearl.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CameraDistanceIntroFragment extends CameraGuideFragment {
    public CameraDistanceIntroFragment() {
        // Shares the capture title string with CameraCaptureIntroFragment; only the layout
        // differs.
        super(R.layout.fragment_camera_intro5_distance, R.string.quickguide_intro4_capture_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        CameraBaseFragment.CameraController controller = getController();
        List<ActivityConfig> configs = controller == null ? null : controller.getAssessments();
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Context ctx = context;
        View findViewById = view.findViewById(R.id.stepImage);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.stepImage)");
        ImageView step = (ImageView) findViewById;
        // The && short-circuits the chain. If LH returns true, neither the FSH nor the PdG call
        // runs. If LH returns false and FSH returns true, the PdG call is skipped. Only when both
        // return false is PdG tried.
        if (!updateStripImages(new ImageView[]{step}, configs, ActivityType.MeasureLH, ctx, R.drawable.quickguide_capture_phone_lh) && !updateStripImages(new ImageView[]{step}, configs, ActivityType.MeasureFSH, ctx, R.drawable.quickguide_capture_phone_fsh)) {
            updateStripImages(new ImageView[]{step}, configs, ActivityType.MeasurePdG, ctx, R.drawable.quickguide_capture_phone_pdg);
        }
        // The image is shown even when no type matched, keeping whatever drawable it already had.
        step.setVisibility(View.VISIBLE);
    }
}
