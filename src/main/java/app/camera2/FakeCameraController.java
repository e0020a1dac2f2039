/*
 * Simulates a camera for debugging. Binding enables the action button. Each click disables the
 * button, asks the host to prepare a capture, then posts work to the main handler that builds a
 * bitmap filled with the configured color, a quarter of the shared max texture size on each side,
 * and submits it to the host. Another post re-enables the button whether or not creation
 * succeeded. Most other methods return empty values or do nothing.
 */
package app.camera2;

import app.model.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import logging.CrashlyticsLogger;

/**
 * A debug version of a controller.
 */
public final class FakeCameraController implements CameraController {
    private final CameraHost host;
    private final Logger logger;

    /**
     * ARGB color int passed to eraseColor for every fake frame.
     */
    private final int color;
    private final String name;

    public FakeCameraController(CameraHost host, Logger logger, int color, String name) {

        this.host = host;
        this.logger = logger;
        this.color = color;
        this.name = name;

    }

    private static final void onButtonClick(FakeCameraController controller, View it) {
        // Disabled first so repeated clicks cannot queue several frames before this one finishes.
        it.setEnabled(false);
        controller.host.prepareCapture();
        controller.host.getMainHandler().post(() -> createFakeFrame(controller, it));
    }

    private static final void createFakeFrame(FakeCameraController controller, View it) {
        Bitmap bmp;
        try {
            controller.logger.warn("creating bitmap: " + controller.getThumbnailSize().getWidth() + "x" + controller.getThumbnailSize().getHeight());
            // With a 4096 max size this allocates 1024x1024 ARGB_8888, about 4 MB; with the
            // Integer.MAX_VALUE fallback the quarter size is far too large to allocate, and the
            // catch logs the failure.
            bmp = Bitmap.createBitmap(controller.getThumbnailSize().getWidth(), controller.getThumbnailSize().getHeight(), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(controller.color);


            controller.host.submitBitmap(bmp);
        } catch (Throwable t) {
            CrashlyticsLogger.Companion.logError("CameraFake", "Unable to create empty bitmap", t);
        } finally {
            // Runs in finally so the button comes back even after a failed allocation; posting
            // defers it to a later main-thread turn instead of calling it directly.
            controller.host.getMainHandler().post(() -> enableButton(it));
        }

    }

    private static final void enableButton(View it) {
        it.setEnabled(true);
    }

    @Override
    public CameraInfo getState() {
        return CameraInfo.DEFAULT.getDefault();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Size getPreviewSize() {
        return new Size(0, 0);
    }

    @Override
    public Boolean getOverride(String name) {
        return null;
    }

    @Override
    public Size getThumbnailSize() {

        // Integer division: a 4096 max gives 1024x1024, a 10000 max gives 2500x2500.
        return new Size(CameraController.Companion.getMaxSize().getWidth() / 4,
                CameraController.Companion.getMaxSize().getHeight() / 4);
    }

    @Override
    public ImageAnalyzer getOptions() {
        return null;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void applyOptions(ImageAnalyzer options) {

    }

    @Override
    public void bindViews(Context context, Fragment parentFragment, TextureView previewTexture, Button actionButton) {
        actionButton.setOnClickListener(v -> onButtonClick(this, v));
        actionButton.setEnabled(true);
    }

    @Override
    public boolean setFlag(String name, boolean value) {
        return false;
    }

    @Override
    public void onViewDestroyed() {

    }
}
