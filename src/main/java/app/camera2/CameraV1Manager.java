/*
 * Drives a device camera through the legacy android.hardware.Camera API for a photo-capture
 * screen. bindViews stores the views, wires the capture button and calls onActivityResume. That
 * opens the camera at once if the TextureView surface exists, or else waits for surfaceListener to
 * do it. openCamera then configures parameters, starts the preview and enables the button. Pause,
 * view destruction, surface loss and a died camera server all end in releaseCamera. The torch,
 * flash and macro fields changed by setFlag reach the hardware only when configureParameters runs,
 * at open time or in the delayed restore, and capture results are posted to the host's main
 * handler.
 */
package app.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.model.Logger;
import app.photo.PhotoResult;
import logging.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class CameraV1Manager implements CameraController, FocusController {
    private static final String TAG = "CameraCaptureManagerV1";

    @Override
    public CameraInfo getState() {
        return cameraInfo;
    }

    private final CameraHost host;
    private final Logger logger;
    /**
     * Supplies the camera id, sensor orientation, supported features and selected image size read
     * throughout configuration.
     */
    private final CameraInfo cameraInfo;

    private Context context;

    private TextureView previewTexture;
    private Button actionButton;
    /**
     * Null whenever no camera is open; methods that use it copy it into a local and return early
     * on null, so releaseCamera can clear it between calls.
     */
    private Camera camera;

    /**
     * User overrides that survive a release and reopen, because they are read only by
     * configureParameters and getOverride.
     */
    private boolean torchOn;
    private boolean flashOn;
    private boolean macroFocus;

    public CameraV1Manager(@NonNull CameraHost host, @NonNull Logger logger, @NonNull CameraInfo cameraInfo) {
        this.host = host;
        this.logger = logger;
        this.cameraInfo = cameraInfo;
    }

    /**
     * Returns a fresh parameter snapshot, or null with no camera open; edits to it take effect
     * only after camera.setParameters.
     */
    private Camera.Parameters getCameraParameters() {
        Camera camera = this.camera;
        return camera == null ? null : camera.getParameters();
    }

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Static accessor that lets CameraV1AutoFocusCallback log through this manager's private
     * logger.
     */
    public static Logger getLogger(CameraV1Manager manager) {
        return manager.logger;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    /**
     * Returns the size chosen in openCamera, which is also the preview size, not the capture
     * resolution that configureParameters sets from the selected image size.
     */
    @Override
    public Size getThumbnailSize() {
        return pictureSize;
    }

    @Override
    public String getName() {
        return "CameraAPI V1";
    }

    /**
     * This backend does no frame analysis: it offers no analyzer and ignores any analyzer it is
     * given.
     */
    @Override
    public ImageAnalyzer getOptions() {
        return null;
    }

    @Override
    public void applyOptions(ImageAnalyzer analyzer) {
    }

    @Override
    public void bindViews(
            @NonNull Context context, @NonNull Fragment fragment, @NonNull TextureView previewTexture, @NonNull Button actionButton
    ) {
        this.context = context;
        this.previewTexture = previewTexture;
        this.actionButton = actionButton;

        // Reset to 0x0 so sizes from an earlier binding are not reported before openCamera picks
        // new ones.
        previewSize = new Size(0, 0);
        pictureSize = new Size(0, 0);

        // Disabling the button first blocks a second takePicture while one is in flight; the
        // picture callback re-enables it after decode success, decode failure or an exception.
        actionButton.setOnClickListener(view -> {
            actionButton.setEnabled(false);
            capturePhoto();
        });

        onActivityResume();
    }

    @Override
    public void onActivityResume() {
        // If the surface already exists, the camera opens now; otherwise openCamera runs from
        // onSurfaceTextureAvailable with the surface's dimensions.
        if (previewTexture.isAvailable()) {
            openCamera(previewTexture.getWidth(), previewTexture.getHeight());
        } else {
            previewTexture.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onActivityPause() {
        releaseCamera();
    }

    @Override
    public void onViewDestroyed() {
        releaseCamera();
    }

    /**
     * Returns false for an unsupported feature or an unknown type, and true otherwise. Torch with
     * value true flips the current state, so two calls turn it on and then off again. Value false
     * turns it off, returning early when it is already off. Macro returns early when unchanged.
     */
    @Override
    public boolean setFlag(@NonNull String type, boolean value) {
        switch (type) {
            case "torch":
                if (!cameraInfo.isFlashSupported()) return false;
                if (value) {
                    torchOn = !torchOn;
                } else if (torchOn) {
                    torchOn = false;
                } else {
                    return true;
                }
                break;
            case "flash":
                if (!cameraInfo.isFlashSupported()) return false;
                if (value) {
                    flashOn = !flashOn;
                } else {
                    flashOn = false;
                }
                // Flash is applied on the next configuration, no restore scheduled
                return true;
            case "macro":
                if (!cameraInfo.isFocusMacroSupported()) return false;
                if (macroFocus == value) return true;
                macroFocus = value;
                break;
            default:
                return false;
        }
        
        scheduleFocusRestore();
        return true;
    }

    /**
     * Null means the feature is unsupported or the type is unknown; otherwise the stored override
     * is returned boxed.
     */
    @Override
    public Boolean getOverride(@NonNull String type) {
        switch (type) {
            case "torch":
                return cameraInfo.isFlashSupported() ? torchOn : null;
            case "flash":
                return cameraInfo.isFlashSupported() ? flashOn : null;
            case "macro":
                return cameraInfo.isFocusMacroSupported() ? macroFocus : null;
            default:
                return null;
        }
    }

    /**
     * Converts each MeteringArea to a Camera.Area with the same rect and weight. Focus areas are
     * used only if the device allows at least that many and the current mode is auto, macro or one
     * of the continuous modes; otherwise metering areas are tried. Example: max focus areas 1, two
     * areas given, max metering areas 3, so metering areas are set and true is returned. An empty
     * list, no camera, both limits too low, or an exception all give false.
     */
    @Override
    public boolean setFocusAreas(@NonNull List<MeteringArea> areas) {
        try {
            Camera camera = this.camera;
            if (camera == null) return false;

            Camera.Parameters parameters = getCameraParameters();
            if (parameters == null) return false;

            if (!areas.isEmpty()) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                for (MeteringArea area : areas) {
                    meteringAreas.add(new Camera.Area(area.getRect(), area.getWeight()));
                }

                String focusMode = parameters.getFocusMode();
                if (parameters.getMaxNumFocusAreas() >= areas.size()
                        && focusMode != null
                        && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                ) {
                    parameters.setFocusAreas(meteringAreas);
                    camera.setParameters(parameters);
                    return true;
                } else if (parameters.getMaxNumMeteringAreas() >= areas.size()) {
                    // Fall back to metering areas when focus areas are not usable
                    parameters.setMeteringAreas(meteringAreas);
                    camera.setParameters(parameters);
                    return true;
                }
            }
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to update focus and metering areas", ex);
        }

        return false;
    }

    /**
     * Forces plain AUTO mode, which replaces any continuous or macro mode set by
     * configureParameters until the next reconfiguration.
     */
    @Override
    public void resetFocus() {
        try {
            Camera camera = this.camera;
            if (camera == null) return;

            Camera.Parameters parameters = getCameraParameters();
            if (parameters == null) return;

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to update focus-mode to AUTO", ex);
        }
    }

    @Override
    public void cancelFocus() {
        try {
            Camera camera = this.camera;
            if (camera == null) return;

            camera.cancelAutoFocus();
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to cancel auto-focus", ex);
        }
    }

    /**
     * Starts a one-shot autoFocus run whose result reaches focusListener through a new
     * CameraV1AutoFocusCallback. With no camera nothing is called, and if starting throws, the
     * listener gets false at once.
     */
    @Override
    public void setFocusListener(@NonNull FocusListener focusListener) {
        try {
            Camera camera = this.camera;
            if (camera == null) return;

            camera.autoFocus(new CameraV1AutoFocusCallback(focusListener, this));
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to setup auto-focus", ex);
            focusListener.onFocusChanged(false);
        }
    }

    /**
     * True only for AUTO or MACRO; the continuous modes, no camera or an error all give false.
     */
    @Override
    public boolean isFocusing() {
        try {
            Camera.Parameters parameters = getCameraParameters();
            if (parameters == null) return false;

            String focusMode = parameters.getFocusMode();
            return focusMode != null && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO));
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to determine if supports auto-focus", ex);
        }

        return false;
    }

    private void resetCamera() {
        releaseCamera();
    }

    private void openCamera(int width, int height) {
        Camera result;

        Log.i(TAG, "Opening camera");

        try {
            // The id string must parse as an integer; a parse or open failure is logged and leaves
            // the camera field unchanged.
            result = Camera.open(Integer.parseInt(cameraInfo.getId()));
            // Stored before any configuration so releaseCamera, called from the catch below, can
            // free it if a later step throws.
            camera = result;
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to open the camera", ex);
            return;
        }

        if (result == null) {
            return;
        }

        Camera.Parameters parameters = result.getParameters();
        if (parameters == null) {
            return;
        }

        try {
            result.setPreviewTexture(previewTexture.getSurfaceTexture());
            // The camera is only released here; onActivityResume or a new surface reopens it.
            result.setErrorCallback((error, camera) -> {
                logger.warn("Camera error: " + error);

                if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                    resetCamera();
                }
            });

            result.enableShutterSound(false);

            // Choose the preview size for the view
            Size size = CameraCaptureManager.Companion.getPictureSize(host, getState(), width, height);
            parameters.setPreviewSize(size.getWidth(), size.getHeight());

            setPreviewSize(size);
            setPictureSize(size);

            // Set parameters
            configureParameters(parameters);
            // Parameters are applied before startPreview so the preview runs with the configured
            // size, focus and flash.
            result.setParameters(parameters);

            // Start preview
            applyDisplayOrientation(result);
            result.startPreview();

            host.closeCamera();

            // Enable capture button
            actionButton.setEnabled(true);
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to setup camera preview", ex);
            // Any setup failure releases the camera so a later onActivityResume or new surface can
            // start again from a closed state.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }

        // Cleared before release so a repeated call from pause, view destruction or surface loss
        // does nothing, and other methods stop using the camera even if release throws.
        this.camera = null;

        try {
            camera.release();
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Failed to release camera on view-destroy", ex);
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "Surface available");
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Ignored
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera stops using the surface before TextureView releases it.
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Ignored
        }
    };

    /**
     * Example: sensor orientation 90 and display rotation 0 give 90; orientation 90 and rotation
     * 270 give (360 + 90 - 270) % 360 = 180. The added 360 keeps the sum non-negative when
     * rotation exceeds orientation. A failure to set it is logged and the computed value is still
     * returned.
     */
    private int applyDisplayOrientation(Camera camera) {
        int orientation = getState().getSensorOrientation(), rotation = host.getDisplayRotation();
        int degrees = (360 + orientation - rotation) % 360;

        try {
            camera.setDisplayOrientation(degrees);
        } catch (RuntimeException ex) {
            CrashlyticsLogger.Companion.logError(TAG, "Unable to set display orientation", ex);
        }

        return degrees;
    }

    /**
     * Without an open camera the click has no effect. takePicture gets a shutter callback, no raw
     * callback and a JPEG callback.
     */
    private void capturePhoto() {
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }

        camera.takePicture(
                () -> onShutterPressed(this),
                null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        try {
                            // Preview stops after takePicture, so it is restarted before decoding
                            // to keep the viewfinder running.
                            camera.startPreview();
                            int rotation = host.getSensorOrientation();
                            int orientation = getState().getSensorOrientation();
                            // Example: host orientation 0 and sensor orientation 90 give (0 + 90 +
                            // 270) % 360 = 0; host 90 and sensor 90 give 450 % 360 = 90.
                            int degrees = (rotation + orientation + 270) % 360;

                            Bitmap bitmap = CameraCaptureFactory.Factory.decodeImage(context, data, degrees, logger);
                            if (bitmap == null) {
                                // Both outcomes are posted to the host's main handler; a null
                                // decode reports DECODE_FAILED and re-enables the button there.
                                host.getMainHandler().post(() -> onDecodeFailed(CameraV1Manager.this));
                                return;
                            }

                            host.getMainHandler().post(() -> onPhotoDecoded(CameraV1Manager.this, bitmap));
                        } catch (Throwable ex) {
                            CrashlyticsLogger.Companion.logError(TAG, "Failed to take a picture", ex);
                            // On an exception the button is re-enabled directly, with no report to
                            // the host.
                            actionButton.setEnabled(true);
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds the settings from stored state so the same call serves both opening and the delayed
     * restore: JPEG at quality 95, picture size from the selected image size, and GPS data
     * removed.
     */
    private void configureParameters(Camera.Parameters parameters) {
        parameters.setJpegQuality(95);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPictureSize(
                getState().getSelectedImageSize().getWidth(),
                getState().getSelectedImageSize().getHeight());

        parameters.removeGpsData();
        // Without a flash the mode is left unset. Torch takes precedence over flash.
        if (getState().isFlashSupported()) {
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH
                    : (flashOn ? Camera.Parameters.FLASH_MODE_ON
                    : Camera.Parameters.FLASH_MODE_OFF));
        }

        // Macro only when both requested and supported; otherwise continuous-picture if supported,
        // else AUTO. Example: macroFocus true on a device without macro but with continuous focus
        // gives CONTINUOUS_PICTURE.
        parameters.setFocusMode(!macroFocus || !getState().isFocusMacroSupported() ? (getState().isFocusContinuousSupported() ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO) : Camera.Parameters.FOCUS_MODE_MACRO);

        parameters.setAutoExposureLock(false);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setAutoWhiteBalanceLock(false);
    }

    /**
     * Reapplies the full configuration 100 ms later on the main handler so changed flag fields
     * reach the hardware; returns at once with no camera or parameters.
     */
    private void scheduleFocusRestore() {
        Camera.Parameters parameters;
        Camera camera = this.camera;

        if (camera == null || (parameters = camera.getParameters()) == null) {
            return;
        }

        parameters.setFocusMode("off");

        // Schedule restore of the full configuration on the current camera
        host.getMainHandler().postDelayed(() -> {
            Camera.Parameters parameters1;
            // The camera is read again inside the delayed task because it may have been released
            // or replaced during the 100 ms; with none open the restore is skipped.
            Camera camera3 = this.camera;
            if (camera3 == null) {
                parameters1 = null;
            } else {
                parameters1 = camera3.getParameters();
            }
            if (parameters1 != null) {
                configureParameters(parameters1);
                Camera camera2 = this.camera;
                if (camera2 != null) {
                    camera2.setParameters(parameters1);
                }
            }
        }, 100);
    }

    /**
     * Runs on the main handler after decodeImage returned null.
     */
    private static void onDecodeFailed(CameraV1Manager manager) {
        manager.actionButton.setEnabled(true);
        manager.host.reportError(PhotoResult.DECODE_FAILED);
    }

    /**
     * The finally block re-enables the button even if the host throws while taking the bitmap.
     */
    private static void onPhotoDecoded(CameraV1Manager manager, Bitmap bitmap) {
        try {
            manager.host.submitBitmap(bitmap);
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError(TAG, "onPictureTaken handler failed", ex);
        } finally {
            manager.actionButton.setEnabled(true);
        }
    }

    /**
     * Called from takePicture's shutter callback, before the JPEG callback delivers data, so the
     * host can prepare for the capture.
     */
    private static void onShutterPressed(CameraV1Manager manager) {
        manager.logger.warn("Shutter");
        manager.host.prepareCapture();
    }

    /**
     * Both start at 0x0 and are replaced with the chosen size each time openCamera reaches size
     * selection.
     */
    private Size previewSize = new Size(0, 0);
    private Size pictureSize = new Size(0, 0);
}
