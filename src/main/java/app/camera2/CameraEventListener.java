package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import java.util.List;

import app.evrilix.AutoDetectedStrip;

/**
 * An interface representing a way for the camera to communicate with the rest of the application.
 */
public interface CameraEventListener {

    /**
     * Start, stop and error callbacks carry no arguments, so a listener must track any capture
     * state itself.
     */
    void onCameraConfigured(int camera, Point screenPosition, Size size);
    void onCaptureStart();
    void onCaptureStop();
    void onCaptureError();

    /**
     * Single-frame notification.
     */
    boolean onBitmapCaptured(Bitmap data, List<AutoDetectedStrip> info);

    void onResultsUpdated(List<AutoDetectedStrip> results);
}
