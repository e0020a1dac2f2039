// Stand-in for OpenCV's Android helpers (org.opencv.android.Utils, part of the Android SDK only):
// Bitmap <-> RGBA Mat copies through pixel arrays, and resources decoded with imgcodecs.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class Utils {
    /** As OpenCV's, with a read failure thrown unchecked. */
    public static Mat loadResource(Context context, int resourceId, int flags) {
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            MatOfByte encoded = new MatOfByte(os.toByteArray());
            Mat decoded = Imgcodecs.imdecode(encoded, flags);
            encoded.release();
            return decoded;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Fills mat with the bitmap as 8-bit RGBA. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // Any bitmap config is read here through getPixels, while OpenCV's own bitmapToMat accepts
        // only ARGB_8888 and RGB_565 bitmaps.
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Copies an 8-bit RGBA, RGB or gray mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        // setPixels takes any mutable bitmap here; OpenCV's matToBitmap likewise accepts only
        // ARGB_8888 and RGB_565 bitmaps.
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Unsupported Mat type " + CvType.typeToString(mat.type()));
        }
        byte[] bytes = new byte[w * h * 4];
        rgba.get(0, 0, bytes);
        if (rgba != mat) {
            rgba.release();
        }
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = ((bytes[4 * i + 3] & 0xFF) << 24) | ((bytes[4 * i] & 0xFF) << 16)
                    | ((bytes[4 * i + 1] & 0xFF) << 8) | (bytes[4 * i + 2] & 0xFF);
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
