/*
 * Relays the result of one android.hardware.Camera auto-focus run to a FocusListener, passing only
 * the first callback through and logging any later ones as warnings through the manager's logger.
 */
package app.camera2;

import android.hardware.Camera;

public final
class CameraV1AutoFocusCallback implements Camera.AutoFocusCallback {

    final FocusController.FocusListener listener;
    final CameraV1Manager manager;

    CameraV1AutoFocusCallback(FocusController.FocusListener listener, CameraV1Manager manager){
        this.listener = listener;
        this.manager = manager;
    }

    private boolean notified;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Per-instance flag, and setFocusListener creates a new instance for each autoFocus
        // request.
        if (!notified) {
            notified = true;
            this.listener.onFocusChanged(success);
        } else {
            CameraV1Manager.getLogger(this.manager).warn("Ignoring unexpected auto-focus callback");
        }
    }
}
