/*
 * Guide page that opens capture with a fixed layout and title and shows one instruction image. The
 * image is chosen from the controller's assessments by trying LH, then FSH, then PdG.
 */
package app.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity3.ActivityType;
import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

public final class CameraIntroFragment extends CameraGuideFragment {
    public CameraIntroFragment() {
        super(R.layout.fragment_camera_intro6_light, R.string.quickguide_intro4_capture_title);
    }

    @Override
    @SuppressWarnings({ "ConstantConditions", "FallThrough" })
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        final var controller = getController();
        final var assessments = controller == null ? null : controller.getAssessments();
        final var context = requireContext();

        final var stepImage = view.<ImageView>findViewById(R.id.stepImage);
        // `updateStripImages` returns a boolean, and the next activity type is tried only when it
        // returns false, so the first type that matches wins. When there is no controller,
        // `assessments` is null and is passed through as null.
        if (!updateStripImages(new ImageView[]{stepImage}, assessments,
                ActivityType.MeasureLH, context,
                R.drawable.quickguide_capture_lamp_lh)) {
            if (!updateStripImages(new ImageView[]{stepImage}, assessments,
                    ActivityType.MeasureFSH, context,
                    R.drawable.quickguide_capture_lamp_fsh)) {
                updateStripImages(new ImageView[]{stepImage}, assessments,
                        ActivityType.MeasurePdG, context,
                        R.drawable.quickguide_capture_lamp_pdg);
            }
        }

        // The image is made visible after the chain whether or not any of the three calls returned
        // true.
        stepImage.setVisibility(View.VISIBLE);
    }
}
