// Stand-in for the frame adapter of OpenCV's Android SDK (JavaCamera2View.JavaCamera2Frame,
// private there): a YUV_420_888 android.media.Image read into an RGBA Mat.
package org.opencv.android;

import android.media.Image;
import java.nio.ByteBuffer;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Only rgba() is offered here; OpenCV's frame also implements its camera frame interface with a
 * gray() Mat.
 */
public class JavaCamera2Frame {
    private final Image image;
    private final Mat rgba = new Mat();

    public JavaCamera2Frame(Image image) {
        this.image = image;
    }

    public Mat rgba() {
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        byte[] i420 = new byte[w * h * 3 / 2];
        copyPlane(planes[0], w, h, i420, 0);
        copyPlane(planes[1], w / 2, h / 2, i420, w * h);
        copyPlane(planes[2], w / 2, h / 2, i420, w * h + (w / 2) * (h / 2));
        Mat yuv = new Mat(h * 3 / 2, w, CvType.CV_8UC1);
        yuv.put(0, 0, i420);
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_I420, 4);
        yuv.release();
        return rgba;
    }

    private static void copyPlane(Image.Plane plane, int w, int h, byte[] out, int offset) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride(), pixelStride = plane.getPixelStride();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[offset + y * w + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
    }

    public void release() {
        rgba.release();
    }
}
