/*
 * Startup waits on the camera permission: onViewCreated starts the backend at once when it is
 * granted, otherwise the permission callback does, and startCamera creates at most one backend per
 * view. The fragment then acts as that backend's host, supplying handlers, preview size and
 * rotation, and passes lifecycle events on to it. A photo comes in through submitBitmap and is
 * analysed on the frame handler. The result comes back through onBitmapCaptured or onCaptureStop,
 * which both post to the main handler, so deliver runs on the UI thread and checks that the
 * controller is still on the capture step.
 */
package app.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evvazo.capture.StripMarking;
import com.evvazo.capture.TestStrip;
import com.evvazo.detector.cmsd.Detector;
import com.evvazo.pearl.R;

import java.util.List;

import app.camera2.CameraCaptureFactory;
import app.camera2.CameraEventListener;
import app.camera2.CameraHost;
import app.camera2.Orientation;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.StripSettings;
import app.model.CameraType;
import app.model.Logger;
import app.util.Toaster;
import scan.frame.AssetStripClassifier;
import scan.frame.OpenCvFrameListener;

/**
 * The capture step: a camera backend as {@link CameraCaptureFactory} picks it for the module,
 * its preview and shutter, the camera permission. A captured photo is searched for strips; strips
 * found go to the controller's detection, a photo without one is reported and handed over for a
 * manual crop.
 */
public final class CameraCaptureFragment extends CameraBaseFragment implements CameraHost, CameraEventListener {
    /**
     * Argument key under which setCameraModule stores the module's id and getCameraModule reads it
     * back.
     */
    private static final String ARG_CAMERA_MODULE = "camera_module";

    private final Logger logger = Logger.companion.getDefaultLogger();
    private app.camera2.CameraController camera;
    private TextureView previewTexture;
    private Button shutterButton;
    /**
     * The photo most recently handed to the frame task; onCaptureStop reads it because that
     * callback receives no bitmap of its own.
     */
    private Bitmap pendingBitmap;
    /**
     * Registered as a field initialiser, before the fragment is created, as the Activity Result
     * API requires; the answer arrives in onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    public CameraCaptureFragment() {
        super(R.layout.fragment_camera_capture);
        setAutoStart(true);
        setHasOverlay(false);
        setTitleResId(R.string.camera_capture_title);
    }

    /**
     * Keeps the module in the fragment's arguments rather than a field, so it survives the
     * fragment being recreated; returns this so it can be chained after the constructor.
     */
    public CameraCaptureFragment setCameraModule(CameraType module) {
        Bundle args = new Bundle();
        args.putString(ARG_CAMERA_MODULE, module.getId());
        setArguments(args);
        return this;
    }

    private CameraType getCameraModule() {
        Bundle args = getArguments();
        // With no arguments a null id is passed to fromId, which decides the module for that case.
        return CameraType.companion.fromId(args == null ? null : args.getString(ARG_CAMERA_MODULE));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewTexture = view.findViewById(R.id.previewTexture);
        shutterButton = view.findViewById(R.id.captureButton);
        // Disabled at first; this fragment never enables it, the button is handed to the backend
        // in startCamera.
        shutterButton.setEnabled(false);
        // With the permission already granted the camera starts right away; otherwise startCamera
        // waits for the answer in onPermissionResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            permissionRequest.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * A refusal shows a message and clears the controller's frame instead of starting the camera.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            startCamera();
        } else {
            Toaster.show(this, R.string.camera_capture_permission_denied);
            CameraController controller = getController();
            if (controller != null) controller.clearFrame();
        }
    }

    private void startCamera() {
        // Prevents a second backend if both start paths run, and does nothing when the answer
        // arrives after the view is gone, since the preview texture and button belong to the view.
        if (camera != null || getView() == null) return;
        camera = CameraCaptureFactory.Factory.create(this, logger, getCameraModule(),
                CameraCaptureFactory.Factory.findBackCamera(requireContext()));
        logMessage("camera: " + camera.getName());
        camera.bindViews(requireContext(), this, previewTexture, shutterButton);
        // When the permission answer arrives while resumed, onResume has already run with no
        // camera, so the resume is passed on here.
        if (isResumed()) camera.onActivityResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) camera.onActivityResume();
    }

    @Override
    public void onPause() {
        // The backend is paused before the fragment's own pause.
        if (camera != null) camera.onActivityPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (camera != null) camera.onViewDestroyed();
        // Clearing the field lets startCamera build a fresh backend for a recreated view.
        camera = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_camera_cancel) {
            CameraController controller = getController();
            if (controller != null) controller.clearFrame();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.camera_capture_toolbar_menu, menu);
    }

    //region CameraHost

    @Override
    public Handler getBackgroundHandler() {
        return getCameraHandler();
    }

    @Override
    public Handler getUiHandler() {
        // The UI handler and the main handler are the same handler.
        return getMainHandler2();
    }

    @Override
    public Handler getMainHandler() {
        return getMainHandler2();
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    @Override
    public TextureView getPreviewTexture() {
        return previewTexture;
    }

    @Override
    public Size getPreviewSize() {
        // The texture's measured size, which is 0×0 until the view has been laid out.
        return new Size(previewTexture.getWidth(), previewTexture.getHeight());
    }

    /** The backends read this as the display's rotation (a Surface.ROTATION_* constant). */
    @Override
    public int getSurfaceRotation() {
        return requireActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public boolean isReady() {
        return isResumed() && camera != null;
    }

    @Override
    public Orientation getCameraSettings() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.Landscape : Orientation.Portrait;
    }

    /** The device's orientation in degrees. */
    @Override
    public int getSensorOrientation() {
        return getDisplayRotation();
    }

    /** The display's rotation in degrees. */
    @Override
    public int getDisplayRotation() {
        // Converts the Surface.ROTATION_* constant to degrees, e.g. ROTATION_270 gives 270;
        // ROTATION_0 and any other value give 0.
        switch (getSurfaceRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** Receives the backends' PhotoResult error codes. */
    @Override
    public void reportError(int errorCode) {
        logMessage("capture failed: " + errorCode);
        Toaster.show(this, R.string.camera_capture_failed);
    }

    @Override
    public void prepareCapture() {
        logMessage("capturing...");
    }

    /** A photo from the backend: searched for strips on the frame thread. */
    @Override
    public void submitBitmap(Bitmap bitmap) {
        CameraController controller = getController();
        Handler frameHandler = getFrameHandler();
        // Without a controller or a frame handler the photo is dropped.
        if (controller == null || frameHandler == null) return;
        // The strip, assessments, activity type and application context are read on the calling
        // thread, so the posted task does not rely on the fragment still being attached.
        TestStrip strip = controller.getTestStrip();
        List<app.activity3.ActivityConfig> assessments = controller.getAssessments();
        app.activity3.ActivityType type = controller.getAssessment().getActivityType();
        android.content.Context context = requireContext().getApplicationContext();
        frameHandler.post(() -> {
            // Kept for onCaptureStop, which needs the photo to hand over for the manual crop.
            pendingBitmap = bitmap;
            Size stripSize = new Size(40, 400);
            // Detection settings from fixed sizes, the current assessment's activity type and no
            // strip marking.
            StripSettings settings = new StripSettings(strip, type, stripSize, new Size(40, 140), 20f, 6, false, StripMarking.None);
            // A new detector for each photo, started with the strip template in RGBA mode; the
            // finally block stops it even when processing throws.
            Detector detector = new Detector();
            try {
                detector.start(context, R.drawable.strip_template, Detector.Mode.RGBA, false);
                // This fragment is passed to the listener as a callback target, alongside a
                // classifier built from the controller's assessments.
                OpenCvFrameListener listener = new OpenCvFrameListener(context, detector, logger, null, settings,
                        new AssetStripClassifier(context, assessments), false, this, null);
                // The photo is processed once as a final bitmap.
                listener.processFinalBitmap(bitmap, 0);
            } finally {
                detector.stop();
            }
        });
    }

    @Override
    public void showMessage(String message) {
        logMessage(message);
    }

    @Override
    public void closeCamera() {
        logMessage("camera starting");
    }

    //endregion

    //region CameraEventListener

    @Override
    public void onCameraConfigured(int camera, Point screenPosition, Size size) {
    }

    @Override
    public void onCaptureStart() {
    }

    /** Nothing strip-like in the photo: reported, and the photo goes to the manual crop. */
    @Override
    public void onCaptureStop() {
        // Read before posting; delivered with no strips, so deliver skips analysis and goes
        // straight to the message and the manual crop.
        Bitmap bitmap = pendingBitmap;
        getMainHandler2().post(() -> deliver(bitmap, null));
    }

    @Override
    public void onCaptureError() {
    }

    @Override
    public boolean onBitmapCaptured(Bitmap data, List<AutoDetectedStrip> info) {
        // Analysis ran on the frame thread; delivery moves to the main thread before the
        // controller is touched.
        getMainHandler2().post(() -> deliver(data, info));
        return true;
    }

    @Override
    public void onResultsUpdated(List<AutoDetectedStrip> results) {
    }

    //endregion

    private void deliver(Bitmap bitmap, List<AutoDetectedStrip> strips) {
        CameraController controller = getController();
        // Dropped if the controller is gone, there is no bitmap, or the flow has left
        // CaptureFragment, so a late result from the frame thread cannot override a later step.
        if (controller == null || bitmap == null || controller.getCaptureStep() != CaptureStep.CaptureFragment) return;
        // Ends here when analyseFrame accepts the strips; a null list, or strips it rejects, fall
        // through to the message and setBitmap for the manual crop.
        if (strips != null && controller.analyseFrame(bitmap, strips)) return;
        Toaster.show(this, R.string.camera_capture_no_strip);
        controller.setBitmap(bitmap);
    }
}
