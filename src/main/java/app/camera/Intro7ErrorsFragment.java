/*
 * Last intro page of the capture guide. A switch, which can also be toggled by tapping its label,
 * lets the user turn off future capture guidance; the continue button saves that choice and asks
 * the controller to finish capture.
 */
package app.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.evvazo.pearl.R;

import app.model.AppSettings;

public final class Intro7ErrorsFragment extends CameraBaseFragment
{
    private SwitchCompat guidanceCheck;
    private TextView guidanceText;
    private Button continueButton;

    public Intro7ErrorsFragment()
    {
        super(R.layout.fragment_camera_intro7_errors);

        // Set in the constructor so the values are in place before onCreate and onAttach read
        // them; the strip image is hidden on this page.
        setAutoStart(false);
        setReady(true);
        setStripVisible(false);
        setTitleResId(R.string.quickguide_intro4_capture_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        guidanceCheck = view.findViewById(R.id.check1);
        // Starts unchecked on each view creation, so guidance stays on unless the user opts out.
        guidanceCheck.setChecked(false);

        guidanceText = view.findViewById(R.id.textView1);
        guidanceText.setClickable(true);
        guidanceText.setOnClickListener(v ->
        {
            guidanceCheck.setChecked(!guidanceCheck.isChecked());
        });

        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(v ->
        {
            // Only an opt-out is saved; leaving the switch off does not re-enable guidance turned
            // off before.
            if (guidanceCheck.isChecked())
            {
                AppSettings.Companion.getInstance(requireContext()).setCameraCaptureGuidance(false);
            }

            CameraController controller = getController();
            // Without a controller, the tap saves the setting but does not end the capture.
            if (controller != null)
            {
                controller.finishCapture();
            }
        });
    }
}
