/*
 * Stores and reloads capture images as files in a "caps" folder under the app's files directory:
 * one last-capture JPEG, thumbnails, and scaled PNGs whose names may carry a suffix. All work
 * lives in the stateless Companion, whose only shared state is the files themselves, so a load,
 * decode or copy finds something only after the matching save. saveCapture and saveCaptureData
 * write the capture and then either write or delete the default thumbnail. Failures while opening,
 * decoding or writing are logged and become null, a fallback value or a no-op rather than being
 * thrown.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import app.model.NumberFormatKt;

import logging.CrashlyticsLogger;

import kotlin.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ImageSaver implements Runnable {

    public static final Companion Companion = new Companion(null);
    /** Kotlin callers reach the facade under this name (Kotlin reads `Companion` as the nested class). */
    public static final Companion companion = Companion;

    /**
     * Does nothing; all behavior is reached through Companion.
     */
    @Override
    public void run() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getJpegMimeType() {
            return "image/jpeg";
        }

        public final String getPngMimeType() {
            return "image/png";
        }

        private final String getCaptureFileName() {
            return "last_image_captured.jpg";
        }

        /**
         * A null or empty suffix selects the plain name; otherwise the suffix is inserted, so "a"
         * gives last_image_captured_a_thumbnail.jpg. scaledFileName and scaledDescribedFileName
         * follow the same rule.
         */
        public final String thumbnailFileName(String str) {
            return (str == null || str.length() == 0) ? "last_image_captured_thumbnail.jpg" : "last_image_captured_" + str + "_thumbnail.jpg";
        }

        private final String scaledFileName(String str) {
            return (str == null || str.length() == 0) ? "last_image_scaled.png" : "last_image_scaled_" + str + ".png";
        }

        private final String scaledDescribedFileName(String str) {
            return (str == null || str.length() == 0) ? "last_image_scaled_described.png" : "last_image_scaled_" + str + "_described.png";
        }

        public final File getCapturesDir(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Every file getter below goes through here, so the folder is created on demand before
            // any file in it is opened.
            File capturesDir = new File(Intrinsics.stringPlus(context.getFilesDir().getAbsolutePath(), "/caps"));
            if (!capturesDir.exists()) {
                capturesDir.mkdirs();
            }
            return capturesDir;
        }

        public final File getLastCaptureFile(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new File(getCapturesDir(context), getCaptureFileName());
        }

        public final File getScaledFile(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new File(getCapturesDir(context), scaledFileName(str));
        }

        public final File getScaledDescribedFile(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new File(getCapturesDir(context), scaledDescribedFileName(str));
        }

        /**
         * Default-argument bridge: the mask bit with value 2 marks the suffix as omitted and sets
         * it to null, which selects the unsuffixed thumbnail name.
         */
        public static File getCaptureThumbnailFile$default(Companion companion, Context context, String suffix, int mask, Object marker) {
            if ((mask & 2) != 0) {
                suffix = null;
            }
            return companion.getCaptureThumbnailFile(context, suffix);
        }

        public final File getCaptureThumbnailFile(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new File(getCapturesDir(context), thumbnailFileName(str));
        }

        public final Bitmap loadLastCapture(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return decodeFile(getLastCaptureFile(context));
        }

        public final Pair<Bitmap, Bitmap> loadScaledPair(Context context, String suffix, int rotationAngle) {
            Intrinsics.checkNotNullParameter(context, "context");
            Bitmap decodeFile = decodeFile(getScaledFile(context, suffix));
            // Returns (rotated, original) when the file decodes and the angle is not a multiple of
            // 360. Otherwise it returns the same bitmap twice, or (null, null) if decoding failed.
            // Rotation is told not to recycle, so the original in the second slot stays usable.
            if (decodeFile != null && (rotationAngle % 360) != 0) {
                return new Pair<>(rotateBitmap(decodeFile, rotationAngle, false), decodeFile);
            }
            return new Pair<>(decodeFile, decodeFile);
        }

        public final Bitmap saveRotated(Context context, String suffix, Bitmap image, int rotationAngle, boolean recycle) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(image, "image");
            // The rotated bitmap is written as a PNG to the scaled file for this suffix and then
            // returned. With recycle true, the input is recycled unless the angle is a multiple of
            // 360, in which case rotateBitmap returns the input itself.
            Bitmap rotated = rotateBitmap(image, rotationAngle, recycle);
            writeBitmap(getScaledFile(context, suffix), rotated, Bitmap.CompressFormat.PNG, 100);
            return rotated;
        }

        public final void saveDescribedImage(Context context, String str, Bitmap image) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(image, "image");
            writeBitmap(getScaledDescribedFile(context, str), image, Bitmap.CompressFormat.PNG, 100);
        }

        public final String copyCapturedImage(Context context, String fileName, String newNameSuffix) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            Intrinsics.checkNotNullParameter(newNameSuffix, "newNameSuffix");
            // An existing regular file is copied onto the thumbnail file for newNameSuffix,
            // overwriting any old copy with an 8 KiB buffer, and the copy's absolute path is
            // returned. A path that is not an existing file yields fileName unchanged. So does any
            // error while copying, after it is logged.
            try {
                File file = new File(fileName);
                if (file.isFile() && file.exists()) {
                    File captureThumbnailFile = getCaptureThumbnailFile(context, newNameSuffix);
                    FilesKt.copyTo(file, captureThumbnailFile, true, 8 * 1024);
                    String absolutePath = captureThumbnailFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "newFile.absolutePath");
                    return absolutePath;
                }
                return fileName;
            } catch (Throwable th) {
                CrashlyticsLogger.Companion.logError("ImageSaver", "Failed copying of captured-image", th);
                return fileName;
            }
        }

        public final void clearTemporaryFiles(Context context, List<String> list) {
            Intrinsics.checkNotNullParameter(context, "context");
            Log.i("ImageSaver", "Deleting all temporary image files");
            // Removes the last capture and the scaled PNG for each listed suffix; a null list
            // skips the second step. Thumbnails and described images are left in place.
            deleteFile(getLastCaptureFile(context));
            if (list != null) {
                for (String str : list) {
                    deleteFile(getScaledFile(context, str));
                }
            }
        }

        private final void deleteFile(File file) {
            try {
                // A missing file is skipped. An exception is logged and swallowed, so the loop in
                // clearTemporaryFiles carries on.
                if (file.exists()) {
                    Log.i("ImageSaver", Intrinsics.stringPlus("Deleting file: ", file.getAbsolutePath()));
                    file.delete();
                }
            } catch (Throwable th) {
                CrashlyticsLogger.Companion.logException("ImageSaver", th);
            }
        }

        private final Bitmap decodeFile(File file) {
            try {
                FileInputStream fileInputStream = null;
                Bitmap decodeStream;
                try {
                    // Decodes into ARGB_8888. A missing file makes this constructor throw; the
                    // catch below logs it and returns null. BitmapFactory can also return null for
                    // data it cannot decode.
                    fileInputStream = new FileInputStream(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    decodeStream = BitmapFactory.decodeStream(fileInputStream, null, options);
                } catch (Throwable th) {
                    try {
                        CrashlyticsLogger.Companion.logException("ImageSaver", th);
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                    return null;
                }
                fileInputStream.close();
                return decodeStream;
            } catch (Throwable th3) {
                // Only a failure while closing the stream, or while logging, reaches here; rethrow
                // passes it on unchecked.
                throw rethrow(th3);
            }
        }

        public final Bitmap rotateBitmap(Bitmap image, int rotationAngle, boolean recycle) {
            Intrinsics.checkNotNullParameter(image, "image");
            // Any multiple of 360, including 0 and negatives such as -360, returns the same
            // instance without recycling it. Callers must not assume they get a new bitmap.
            if ((rotationAngle % 360) == 0) {
                return image;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            if (recycle) {
                image.recycle();
            }
            Intrinsics.checkNotNullExpressionValue(result, "result");
            return result;
        }

        /**
         * The mask bit with value 4 marks recycle as omitted and defaults it to true.
         */
        public static Bitmap rotateBitmapDefault$default(Companion companion, Bitmap bitmap, int rotationAngle, boolean recycle, int mask, Object marker) {
            if ((mask & 4) != 0) {
                recycle = true;
            }
            return companion.rotateBitmap(bitmap, rotationAngle, recycle);
        }

        /**
         * Mask bits 4, 8 and 16 default rotationAngle to 0, withThumbnail to true and maxBytes to
         * Integer.MAX_VALUE. Bits 1 and 2 are never tested, so context and bitmap are always used
         * as passed.
         */
        public static Bitmap saveCaptureDefault(Companion companion, Context context, Bitmap bitmap, int rotationAngle, boolean withThumbnail, int maxBytes, int mask, Object marker) {
            if ((mask & 4) != 0) {
                rotationAngle = 0;
            }
            if ((mask & 8) != 0) {
                withThumbnail = true;
            }
            if ((mask & 16) != 0) {
                maxBytes = Integer.MAX_VALUE;
            }
            return companion.saveCapture(context, bitmap, rotationAngle, withThumbnail, maxBytes);
        }

        /**
         * The image is shrunk before rotation when it exceeds maxBytes bytes, and that recycles the
         * caller's bitmap. Rotation then runs without recycling. The default maxBytes of
         * Integer.MAX_VALUE in effect skips shrinking.
         */
        public final Bitmap saveCapture(Context context, Bitmap image, int rotationAngle, boolean withThumbnail, int maxBytes) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(image, "image");
            // Example: a 48,000,000-byte bitmap with maxBytes 12,000,000 is first scaled by about
            // 0.5 per side and then rotated. Mask 0 means the explicit false for recycle is used,
            // so the shrunk bitmap, or the caller's, is kept.
            Bitmap rotated = rotateBitmapDefault$default(this, (image.getAllocationByteCount() > maxBytes ? scaleToMaxBytes(image, maxBytes, true) : image), rotationAngle, false, 0, null);
            writeBitmap(getLastCaptureFile(context), rotated, Bitmap.CompressFormat.JPEG, 100);
            if (withThumbnail) {
                // The thumbnail is at most 1024 pixels high and saved as JPEG at quality 60; an
                // image that is already shorter is written as is.
                Bitmap scaleToHeight = scaleToHeight(rotated, 1024);
                if (scaleToHeight != null) {
                    writeBitmap(getCaptureThumbnailFile$default(this, context, null, 2, null), scaleToHeight, Bitmap.CompressFormat.JPEG, 60);
                } else {
                    Log.d("ImageSaver", "Missing thumbnail to save");
                }
            } else {
                // Without a thumbnail, the old one is deleted so that a stale thumbnail is never
                // paired with the new capture.
                deleteFile(getCaptureThumbnailFile$default(this, context, null, 2, null));
            }
            return rotated;
        }

        /**
         * Bit 4 defaults the bitmap to null and bit 8 defaults withThumbnail to true. A call with
         * only context and data therefore writes the bytes and deletes any thumbnail.
         */
        public static void saveCaptureDataDefault(Companion companion, Context context, byte[] data, Bitmap bitmap, boolean withThumbnail, int mask, Object marker) throws IOException {
            if ((mask & 4) != 0) {
                bitmap = null;
            }
            if ((mask & 8) != 0) {
                withThumbnail = true;
            }
            companion.saveCaptureData(context, data, bitmap, withThumbnail);
        }

        public final void saveCaptureData(Context context, byte[] data, Bitmap bitmap, boolean withThumbnail) throws IOException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(data, "data");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(getLastCaptureFile(context));
                fileOutputStream.write(data);
            } catch (Throwable th) {
                try {
                    CrashlyticsLogger.Companion.logError("ImageSaver", "Unable to save captured image", th);
                } catch (Throwable th2) {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    throw th2;
                }
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // A thumbnail needs both withThumbnail and a bitmap. In every other case, including
            // withThumbnail true with a null bitmap, the default thumbnail file is deleted at the
            // end.
            if (withThumbnail && bitmap != null) {
                Bitmap scaleToHeight = scaleToHeight(bitmap, 1024);
                if (scaleToHeight != null) {
                    writeBitmap(getCaptureThumbnailFile$default(this, context, null, 2, null), scaleToHeight, Bitmap.CompressFormat.JPEG, 60);
                    return;
                } else {
                    Log.d("ImageSaver", "Missing thumbnail to save");
                    return;
                }
            }
            deleteFile(getCaptureThumbnailFile$default(this, context, null, 2, null));
        }

        private final Bitmap scaleToMaxBytes(Bitmap bitmap, int maxBytes, boolean recycle) {
            String str;
            String str2;
            if (bitmap.getAllocationByteCount() <= maxBytes) {
                str = "ImageSaver";
                str2 = "Scaling is not required, provided image has appropriate size";
            } else {
                // Byte count grows with area, so the per-side factor is the square root of the
                // byte ratio: 12,000,000 / 48,000,000 = 0.25 gives 0.5.
                float sqrt = (float) Math.sqrt((double) maxBytes / bitmap.getAllocationByteCount());
                str = "ImageSaver";
                Bitmap downscaleBitmap = downscaleBitmap(bitmap, maxBytes, sqrt, 0.1f);
                if (downscaleBitmap != null) {
                    Log.i(str, "Reduced the bitmap to " + downscaleBitmap.getWidth() + "x" + downscaleBitmap.getHeight() + " (from " + bitmap.getWidth() + "x" + bitmap.getHeight() + "), to consume " + downscaleBitmap.getAllocationByteCount() + " bytes (from " + bitmap.getAllocationByteCount() + ")");
                    // The original is recycled only after a smaller copy exists; when scaling
                    // fails, it is returned untouched.
                    if (recycle) {
                        bitmap.recycle();
                    }
                    return downscaleBitmap;
                }
                str2 = "Scaling failed, using original image";
            }
            Log.i(str, str2);
            return bitmap;
        }

        // Shrinks the scale factor step by step until the bitmap fits the byte limit.
        private final Bitmap downscaleBitmap(Bitmap bitmap, int maxBytes, float factor, float step) {
            String str;
            String formatFloat;
            Bitmap bitmap2;
            String str2 = "ImageSaver";
            // A factor above 1 would enlarge the image, so it is reset to one step below 1, for
            // example 0.9 with the 0.1 step that scaleToMaxBytes passes.
            if (factor > 1.0f) {
                factor = 1.0f - step;
            }
            // Each pass tries a smaller factor. Starting at 0.5 with step 0.1, the tries are about
            // 0.5, 0.4, 0.3, 0.2 and 0.1, and the loop returns the first copy that fits maxBytes.
            while (factor > 0.0f) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Downscaling image using: ");
                    formatFloat = NumberFormatKt.formatFloat(factor, 4);
                    sb.append(formatFloat);
                    sb.append(" factor");
                    Log.i(str2, sb.toString());
                    Matrix matrix = new Matrix();
                    matrix.postScale(factor, factor);
                    bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap2 != null && bitmap2.getAllocationByteCount() <= maxBytes) {
                        return bitmap2;
                    }
                    factor -= step;
                    // A copy that is still too big is recycled before the next try, so only the
                    // returned bitmap stays allocated.
                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }
                } catch (OutOfMemoryError unused) {
                    // An OutOfMemoryError while creating the copy is treated like a copy that is
                    // too big, and the next smaller factor is tried.
                    factor -= step;
                }
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Unable to scale down image to fit requested maximum size of ");
            sb2.append(maxBytes);
            str = " bytes";
            sb2.append(str);
            Log.i(str2, sb2.toString());
            // A null result makes scaleToMaxBytes fall back to the original image.
            return null;
        }

        private final Bitmap scaleToHeight(Bitmap bitmap, int height) {
            if (bitmap.getHeight() <= height) {
                return bitmap;
            }
            // Keeps the aspect ratio using integer division: 4000×3000 scaled to height 1024 gives
            // a width of 4000 × 1024 / 3000 = 1365. Filtering is off.
            return Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * height) / bitmap.getHeight(), height, false);
        }

        private final void writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
            try {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // Errors while opening the file or compressing are logged and swallowed, so
                    // the caller is never told that the save failed.
                    bitmap.compress(compressFormat, quality, fileOutputStream);
                } catch (Throwable th) {
                    try {
                        CrashlyticsLogger.Companion.logException("ImageSaver", th);
                    } catch (Throwable th2) {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        throw th2;
                    }
                    if (fileOutputStream == null) {
                        return;
                    }
                    fileOutputStream.close();
                    return;
                }
                fileOutputStream.close();
            } catch (Throwable th3) {
                // Only a failure to close the stream, or a failure inside logging, reaches here
                // and is rethrown unchecked.
                throw rethrow(th3);
            }
        }

        // Rethrows any throwable without declaring it as checked.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is unchecked and erased, so the original throwable is thrown as is. The
            // RuntimeException return type lets callers write throw rethrow(...) so the compiler
            // sees that path end.
            throw (T) thrown;
        }
    }
}
