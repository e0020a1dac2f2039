/*
 * Shows the outcome of automatic strip detection. A header message is chosen by how many strips
 * were found, up to three strip images are shown, and a confirm button stops the camera. The
 * toolbar cancel action clears the current frame instead. Every use of the controller from
 * getController() checks it for null. Message and image logic lives in the nested
 * CameraDetectionViews, reached through the single static helper instance.
 */
package app.camera;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.evrilix.AutoDetectedStrip;

import com.evvazo.pearl.R;

import java.util.List;

public final class CameraDetectionFragment extends CameraBaseFragment {

    /**
     * Built once in the static initializer below and shared by every fragment instance; the views
     * class holds no state of its own.
     */
    public static final CameraDetectionFragment.CameraDetectionViews helper;
    private TextView headerText;
    private ImageView strip1;
    private ImageView strip2;
    private ImageView strip3;
    private Button actionButton;

    public CameraDetectionFragment() {
        super(R.layout.fragment_camera_detection);
        this.setAutoStart(true);
        this.setTitleResId(R.string.camera_detection_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraBaseFragment.CameraController controller;
        // The cancel item is consumed, so true is returned, even when there is no controller to
        // clear.
        if (item.getItemId() == R.id.action_camera_cancel) {
            controller = this.getController();
            if (controller != null)
                controller.clearFrame();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headerTextId = view.findViewById(R.id.cameraDetectionHeader);
        this.headerText = (TextView)headerTextId;
        TextView header = this.headerText;

        // Measurements are read from the controller afresh for each use; with no controller they
        // are null, which gives the zero-strips message and hides all three images.
        CameraDetectionFragment.CameraDetectionViews views = helper;
        Resources numberOfStripsUsed = this.requireContext().getResources();
        CameraBaseFragment.CameraController controller = this.getController();
        List measurements = controller != null ? controller.getMeasurements() : null;
        header.setText(views.buildDetectionMessage(numberOfStripsUsed, measurements));
        View stripImageId1 = view.findViewById(R.id.stripImage1);
        this.strip1 = (ImageView)stripImageId1;
        View stripImageId2 = view.findViewById(R.id.stripImage2);
        this.strip2 = (ImageView)stripImageId2;
        View stripImageId3 = view.findViewById(R.id.stripImage3);
        this.strip3 = (ImageView)stripImageId3;
        ImageView firstStrip = this.strip1;

        CameraBaseFragment.CameraController stripController = this.getController();
        // Fixed indices 0, 1 and 2 cover at most three strips; with two measurements, index 2
        // falls outside the list and the third view is hidden.
        views.showStripImage(firstStrip, stripController != null ? stripController.getMeasurements() : null, 0);
        ImageView secondStrip = this.strip2;

        stripController = this.getController();
        views.showStripImage(secondStrip, stripController != null ? stripController.getMeasurements() : null, 1);
        ImageView thirdStrip = this.strip3;

        controller = this.getController();
        views.showStripImage(thirdStrip, controller != null ? controller.getMeasurements() : null, 2);
        View confirmationButtonId = view.findViewById(R.id.confirmationButton);
        this.actionButton = (Button)confirmationButtonId;
        Button button = this.actionButton;

        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onConfirmClicked(CameraDetectionFragment.this, it);
            }
        });
    }

    /**
     * Static handler reached from the click listener; without a controller the click does nothing.
     */
    private static final void onConfirmClicked(CameraDetectionFragment fragment, View it) {
        CameraBaseFragment.CameraController controller = fragment.getController();
        if (controller != null)
            controller.stopCamera();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.camera_detection_toolbar_menu, menu);
    }

    static {
        helper = new CameraDetectionFragment.CameraDetectionViews();
    }

    public static final class CameraDetectionViews {
        private CameraDetectionViews() {
        }

        /**
         * A null or empty list gives the zero-strips text, sizes 1 and 2 get their own texts, and
         * any larger size gets the multiple text: for example, five measurements fail both the 1
         * and 2 tests and reach the multiple branch.
         */
        private final String buildDetectionMessage(Resources resources, List<AutoDetectedStrip> measurements) {
            String message;
            if (measurements != null && !measurements.isEmpty()) {
                int count = measurements.size();
                if (count != 1 && count != 2) {
                    message = resources.getString(R.string.camera_detection_multiple_strips_detected);
                } else if (count == 2) {
                    message = resources.getString(R.string.camera_detection_2_strips_detected);
                } else {
                    message = resources.getString(R.string.camera_detection_1_strip_detected);
                }
            } else {
                message = resources.getString(R.string.camera_detection_0_strips_detected);
            }

            return message;
        }

        // Shows the strip image at the given index, or hides the view when there is none.
        private final void showStripImage(ImageView imageView, List<AutoDetectedStrip> measurements, int index) {
            int visibility;
            // The bounds check also covers a null list, so a view with no matching measurement
            // never reads out of range.
            if (measurements != null && index >= 0 && index < measurements.size()) {
                imageView.setImageBitmap(((AutoDetectedStrip)measurements.get(index)).getFullStripImage());
                visibility = View.VISIBLE;
            } else {
                // GONE also frees the view's layout space.
                visibility = View.GONE;
            }

            imageView.setVisibility(visibility);
        }

    }
}
