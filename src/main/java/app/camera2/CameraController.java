/*
 * Defines the contract a camera implementation offers its caller: state and size queries, named
 * overrides and flags, reading and applying options, lifecycle hooks, and binding to a preview
 * texture and an action button. A nested singleton computes a square size from the GL maximum
 * texture size once, when the class loads, and shares it with every implementation through
 * Companion.
 */
package app.camera2;

import android.content.Context;
import android.opengl.GLES10;
import android.util.Size;
import android.view.TextureView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import logging.CrashlyticsLogger;

public interface CameraController {

    /**
     * Shared by every implementation; the size behind it is computed once, when MaxTextureSize
     * loads.
     */
    MaxTextureSize Companion = MaxTextureSize.INSTANCE;

    CameraInfo getState();
    String getName();
    Size getPreviewSize();
    Boolean getOverride(String name);
    Size getThumbnailSize();
    ImageAnalyzer getOptions();
    void onActivityPause();
    void onActivityResume();
    void applyOptions(ImageAnalyzer options);
    void bindViews(Context context, Fragment parentFragment, TextureView previewTexture, Button actionButton);
    boolean setFlag(String name, boolean value);
    void onViewDestroyed();

    /**
     * Square size bounded by the GL maximum texture size (at least 4096).
     */
    final class MaxTextureSize {

        static final MaxTextureSize INSTANCE = new MaxTextureSize();

        private static final Size maxSize;

        static {
            Size sz;
            try {
                int[] args = new int[] {0};
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, args, 0);
                // Floors the value at 4096: a reported 0 or 2048 gives 4096x4096, while a reported
                // 8192 gives 8192x8192.
                int max = Math.max(args[0], 4096);
                sz = new Size(max, max);
            } catch (Throwable t) {
                CrashlyticsLogger.Companion.logException("CameraCaptureManager", t);
                // On any failure the size is effectively unbounded, so callers dividing it still
                // get large positive values.
                sz = new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            maxSize = sz;
        }

        private MaxTextureSize() {
        }

        public final Size getMaxSize() {
            return maxSize;
        }
    }
}
