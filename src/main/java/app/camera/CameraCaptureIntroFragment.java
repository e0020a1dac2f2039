/*
 * Fills the capture-step guide screen with strip pictures chosen from the assessments that the
 * camera controller reports. The left pair of image views (no cover and under cover) is first
 * offered to the LH check. If that call returns false, the same pair is offered to the PdG check
 * instead. The right pair is always offered to the FSH check. The per-type work happens in
 * updateStripImages, which is inherited from CameraGuideFragment.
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

public final class CameraCaptureIntroFragment extends CameraGuideFragment {
    public CameraCaptureIntroFragment() {
        // Hands the capture layout and the quick-guide capture title string to
        // CameraGuideFragment.
        super(R.layout.fragment_camera_intro4_capture, R.string.quickguide_intro4_capture_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        CameraBaseFragment.CameraController controller = getController();
        // configs stays null when no controller is attached, and it is passed on unchanged to
        // every updateStripImages call.
        List<ActivityConfig> configs = controller == null ? null : controller.getAssessments();
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Context ctx = context;
        View findViewById = view.findViewById(R.id.leftStripNoCover);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.leftStripNoCover)");
        ImageView imageView = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.leftStripUnderCover);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.leftStripUnderCover)");
        ImageView imageView2 = (ImageView) findViewById2;
        // Both views of the left pair go in together, so they are handled as one. A false result
        // from the LH call sends the same pair, looked up again, to the PdG call with the PdG
        // strip drawable.
        if (!updateStripImages(new ImageView[]{imageView, imageView2}, configs, ActivityType.MeasureLH, ctx, R.drawable.strip_lh)) {
            View findViewById3 = view.findViewById(R.id.leftStripNoCover);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.leftStripNoCover)");
            ImageView imageView3 = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.leftStripUnderCover);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.leftStripUnderCover)");
            updateStripImages(new ImageView[]{imageView3, (ImageView) findViewById4}, configs, ActivityType.MeasurePdG, ctx, R.drawable.strip_pdg);
        }
        // The right pair does not depend on the left result and is always handed to the FSH check
        // with the FSH strip drawable.
        View findViewById5 = view.findViewById(R.id.rightStripNoCover);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.rightStripNoCover)");
        ImageView imageView4 = (ImageView) findViewById5;
        View findViewById6 = view.findViewById(R.id.rightStripUnderCover);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.rightStripUnderCover)");
        updateStripImages(new ImageView[]{imageView4, (ImageView) findViewById6}, configs, ActivityType.MeasureFSH, ctx, R.drawable.strip_fsh);
    }
}
