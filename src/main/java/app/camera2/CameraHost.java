/*
 * Describes what the application provides to a camera controller: handlers for background, UI and
 * main-thread work, display and preview geometry, orientation values, readiness, and callbacks for
 * errors, capture preparation, finished bitmaps, messages and closing the camera.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.TextureView;

public interface CameraHost {

    Handler getBackgroundHandler();
    Handler getUiHandler();
    /**
     * FakeCameraController posts frame creation and re-enabling its button here.
     */
    Handler getMainHandler();
    DisplayMetrics getDisplayMetrics();
    TextureView getPreviewTexture();
    Size getPreviewSize();
    int getSurfaceRotation();
    boolean isReady();
    Orientation getCameraSettings();
    int getSensorOrientation();
    int getDisplayRotation();

    void reportError(int errorCode);
    void prepareCapture();
    void submitBitmap(Bitmap bitmap);
    void showMessage(String message);
    void closeCamera();
}
