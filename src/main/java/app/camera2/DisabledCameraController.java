/*
 * Implements the controller as a no-op: it reports the default camera state, a fixed name, a zero
 * thumbnail size and no options, ignores options, view binding and flags, and only logs the
 * lifecycle calls. The preview size is the one exception, taken from the host on each call.
 */
package app.camera2;

import app.model.Logger;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * An implementation of {@link CameraController} which does nothing.
 */
public final class DisabledCameraController implements CameraController {
    private final CameraHost host;
    private final Logger logger;


    public DisabledCameraController(CameraHost host, Logger logger) {
        this.host = host;
        this.logger = logger;
    }

    @Override
    public CameraInfo getState() {
        return CameraInfo.DEFAULT.getDefault();
    }

    @Override
    public String getName() {
        return "always-disabled";
    }

    @Override
    public Size getPreviewSize() {
        return host.getPreviewSize();
    }

    @Override
    public Boolean getOverride(String name) {
        // Only the "disabled" override answers true; any other name yields null rather than false,
        // and a null name throws NullPointerException.
        return name.equals("disabled") ? true : null;
    }

    @Override
    public Size getThumbnailSize() {
        // Fixed at 0x0 whatever the host reports.
        return new Size(0, 0);
    }

    @Override
    public ImageAnalyzer getOptions() {
        return null;
    }

    @Override
    public void onActivityPause() {
        Log.i("CameraDisabled", "onActivityPause()");
    }

    @Override
    public void onActivityResume() {
        Log.i("CameraDisabled", "onActivityResume()");
    }

    @Override
    public void applyOptions(ImageAnalyzer options) {

    }

    @Override
    public void bindViews(Context context, Fragment parentFragment, TextureView previewTexture, Button actionButton) {

    }

    @Override
    public boolean setFlag(String name, boolean value) {
        // No flag is stored; the value passed in is dropped and false comes back for every name.
        return false;
    }

    @Override
    public void onViewDestroyed() {
        Log.i("CameraDisabled", "onViewDestroyed()");
    }
}
