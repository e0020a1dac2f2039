/*
 * Declares frame-analysis hooks that take an Image and an orientation, plus a priority value.
 */
package app.camera2;

import android.media.Image;

public interface ImageAnalyzer {
    boolean acceptFrame(Image image, int orientation);
    int getPriority();
    boolean processFrame(Image image, int orientation);
}
