/*
 * Turns a matched quadrilateral in a camera frame into a straightened strip image. It classifies
 * the strip by the mean colors of its top and bottom rows and can also locate two dark bands in
 * its content area. A native matcher, reached through OpenCvWrapperDispatcher.bridge and addressed
 * by nativeHandle, supplies PearlMatch corners once start has given it a template. findMatches,
 * start and stop share lock and the sessionActive flag. detect warps the frame with a homography,
 * samples mean colors over row bands, scans brightness to find where the content begins, then
 * warps that section again and searches it for control and test bands.
 */
package com.evvazo.detector.cmsd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import app.activity3.ActivityType;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.StripSettings;

import com.evvazo.capture.DetectionType;

import imaging.CiColor;
import imaging.ImageScaling;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

import kotlin.collections.CollectionsKt;

import scan.frame.StripClassifier;

public final class Detector {
    public static final Companion Companion = new Companion();
    private static final String TAG;
    private static final String coreVersion;
    private static final String nativeVersion;
    /**
     * Address of the native detector created in the constructor. It is set to zero once finalize
     * has released it, so the release runs at most once.
     */
    public long nativeHandle;
    /**
     * Set by start and cleared by stop. findMatches, start and stop only log a warning when the
     * state does not match, then carry on.
     */
    private boolean sessionActive;
    /**
     * Template given to the native session. It is held here so its pixels stay alive until the
     * next start or stop releases them.
     */
    private Mat templateMat;
    /**
     * Serializes session changes with match searches on the same native handle.
     */
    private Object lock = new Object();

    /**
     * A row position found by a scan, together with the mean color sampled there.
     */
    private static final class Sample {
        private final CiColor color;
        private final int position;

        public Sample(int position, CiColor color) {
            this.position = position;
            this.color = color;
        }

        public final CiColor getColor() {
            return this.color;
        }

        public final int getPosition() {
            return this.position;
        }
    }

    static {
        TAG = "OpenCvWrapper";
        // Native detector and OpenCV must be loaded before the versions can be queried.
        System.loadLibrary("detector_extensions");
        org.opencv.android.OpenCVLoader.initDebug();
        OpenCvWrapperDispatcher.Bridge bridge = OpenCvWrapperDispatcher.bridge;
        coreVersion = bridge.queryVersion(0);
        nativeVersion = bridge.queryVersion(1);
    }

    /**
     * Each instance creates its own native detector, which finalize releases.
     */
    public Detector() {
        Mode mode = Mode.RGBA;
        this.nativeHandle = OpenCvWrapperDispatcher.bridge.createNative();
    }

    public static final String getCoreVersion() {
        return coreVersion;
    }

    public static final String getNativeVersion() {
        return nativeVersion;
    }

    /**
     * Builds an AutoDetectedStrip from one match. The whole quad is first warped to size, and its
     * top and bottom rows give colorTop and colorBottom. The classifier then picks the activity,
     * falling back to MeasurePdG when it is absent or returns null. With analyzeStrip false the
     * method returns at that point, using the etalon bitmap as both images. Otherwise it finds
     * where the content starts, crops down to a fraction of the remaining height, searches for
     * control and test bands and builds the optional debug image. Returns null when a bitmap
     * cannot be created.
     */
    public final AutoDetectedStrip detect(Mat image, int orientation, Size size, StripSettings config, StripClassifier classifier, PearlMatch match, boolean uncertain, boolean analyzeStrip) {
        Bitmap etalonBitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        if (etalonBitmap == null) {
            return null;
        }
        Mat etalonMat = warp(image, size, match.toMatOfPoint2f(orientation), etalonBitmap);
        // The horizontal inset and the sample height shrink for small viewports: 30x70 gives
        // margin 3.0 and row height 10.0, while 200x700 gives 4.0 and 16.0.
        double margin = Math.min(4.0d, size.getWidth() / 10.0d);
        double rowHeight = Math.min(16.0d, size.getHeight() / 7.0d);
        // The top sample starts margin rows down, and the bottom sample ends at the last row.
        CiColor colorTop = sampleRow(etalonMat, margin, margin, rowHeight);
        CiColor colorBottom = sampleRow(etalonMat, margin, size.getHeight() - rowHeight, rowHeight);
        ActivityType classified = classifier == null ? null : classifier.classify(colorTop, colorBottom);
        ActivityType activityType = classified == null ? ActivityType.MeasurePdG : classified;
        if (!analyzeStrip) {
            // The etalon mat is released on both paths; only its bitmap copy leaves this method.
            etalonMat.release();
            // Without analysis, reliability is capped at 0.9 when the match is uncertain or the
            // activity is UnknownActivity: 0.97 becomes 0.9, while 0.85 stays.
            return new AutoDetectedStrip(etalonBitmap, etalonBitmap, null, colorTop, colorBottom, activityType, DetectionType.OpenCV, (uncertain || activityType == ActivityType.UnknownActivity) ? Math.min(match.getReliability(), 0.9f) : match.getReliability(), match.getWidth(), match.getHeight(), uncertain, CollectionsKt.listOf(new Point[]{match.getP1(), match.getP2(), match.getP3(), match.getP4()}), orientation, null, null, 24576, null);
        }
        // Looks in the upper third for the first band clearly brighter than colorTop. The
        // settings' channel count serves as band height, with a step of two rows.
        Sample edge = scanForEdge(etalonMat, colorTop, margin, 0, size.getHeight() / 3, config.getChannelCount(), 2);
        if (edge == null) {
            // Without such a band, the content is taken to start at one seventh of the height,
            // with black as its color.
            edge = new Sample(size.getHeight() / 7, CiColor.Companion.getBlack());
        }
        // The crop ends a lowThreshold fraction of the way from the edge to the bottom: height
        // 700, edge 50 and threshold 0.5 give 50 + 325 = 375.
        int end = edge.getPosition() + ((int) (config.getLowThreshold() * (size.getHeight() - edge.getPosition())));
        etalonMat.release();
        // The section between the edge and end rows is warped again from the original frame, at a
        // size fitted into the configured content size.
        Warped crop = cropAndWarp(image, orientation, match, size, config.getContentSize(), edge.getPosition(), end);
        if (crop == null) {
            // No result is returned here, so the etalon bitmap is recycled instead of being handed
            // on.
            etalonBitmap.recycle();
            return null;
        }
        ColorCheck colorCheck = findColorChecks(crop.getContent(), margin, config);
        // Samples a band that ends one rowHeight above the bottom edge of the content.
        CiColor colorContentBottom = sampleRow(crop.getContent(), margin, crop.getContent().rows() - (2 * rowHeight), rowHeight);
        Bitmap debugBitmap;
        switch (config.getDebugImageType()) {
            case None:
                debugBitmap = null;
                break;
            case MarkedStrip: {
                // Only the y coordinates of the found control and test points are marked. With no
                // ColorCheck, the guide image is an unmarked copy of the crop.
                Iterable<Point> marks = CollectionsKt.listOfNotNull(new Point[]{colorCheck == null ? null : colorCheck.getControlAt(), colorCheck == null ? null : colorCheck.getTestAt()});
                ArrayList<Integer> stripYs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(marks, 10));
                for (Point point : marks) {
                    stripYs.add(point.y);
                }
                debugBitmap = Companion.drawGuides(crop.getImage(), stripYs, config.getSampleStep());
                break;
            }
            case HandleColors:
                // Colors run top to bottom through the strip, giving four to six entries. When
                // both are found, the control and test colors fall on the middle two entries and
                // are drawn as squares.
                debugBitmap = Companion.drawStripes(size.getWidth(), true, CollectionsKt.listOfNotNull(new CiColor[]{colorTop, edge.getColor(), colorCheck == null ? null : colorCheck.getControlColor(), colorCheck == null ? null : colorCheck.getTestColor(), colorContentBottom, colorBottom}));
                break;
            default:
                debugBitmap = null;
                break;
        }
        // The content mat is released here, while the crop bitmap becomes the result image.
        crop.getContent().release();
        // Unlike the early return, this path passes the match reliability through uncapped.
        return new AutoDetectedStrip(crop.getImage(), etalonBitmap, debugBitmap, colorTop, colorBottom, activityType, DetectionType.OpenCV, match.getReliability(), match.getWidth(), match.getHeight(), uncertain, CollectionsKt.listOf(new Point[]{match.getP1(), match.getP2(), match.getP3(), match.getP4()}), orientation, colorCheck == null ? null : colorCheck.getControlAt(), colorCheck == null ? null : colorCheck.getTestAt());
    }

    @Override
    public final void finalize() {
        // Zeroing the handle after release keeps a second finalize from freeing it again.
        long handle = this.nativeHandle;
        if (handle != 0) {
            OpenCvWrapperDispatcher.bridge.releaseNative(handle);
            this.nativeHandle = 0L;
        }
    }

    /**
     * Pixel order code that start sends to the native session.
     */
    public enum Mode {
        RGBA(0),
        BGRA(1);

        private final int code;

        Mode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    // Maps the corner quad onto a viewport-sized image and copies the result into dst.
    private final Mat warp(Mat src, Size viewportSize, MatOfPoint2f corners, Bitmap dst) {
        org.opencv.core.Size sizeD = new org.opencv.core.Size(viewportSize.getWidth(), viewportSize.getHeight());
        Mat dhMat = Mat.zeros(sizeD, org.opencv.core.CvType.CV_8UC4);
        MatOfPoint2f frameQuad = Companion.frameQuad(viewportSize);
        // The homography maps the input corners onto the output corners in list order, so the
        // corner order decides the orientation of the result.
        Mat perspectiveMat = Calib3d.findHomography(corners, frameQuad);
        Imgproc.warpPerspective(src, dhMat, perspectiveMat, sizeD);
        // dst must already have the viewport's size; every caller creates it from the same Size.
        Utils.matToBitmap(dhMat, dst);
        perspectiveMat.release();
        frameQuad.release();
        // The corners are released here, so callers pass a fresh MatOfPoint2f each time. The
        // returned mat belongs to the caller, who must release it.
        corners.release();
        return dhMat;
    }

    /**
     * Pairs the cropped bitmap returned to the caller with a mat of the same pixels, which detect
     * releases after sampling.
     */
    private static final class Warped {
        private final Bitmap image;
        private final Mat content;

        public Warped(Bitmap image, Mat content) {
            this.image = image;
            this.content = content;
        }

        public final Mat getContent() {
            return this.content;
        }

        public final Bitmap getImage() {
            return this.image;
        }
    }

    /**
     * Center points and mean colors of the control and test bands; x is always the middle column.
     */
    private static final class ColorCheck {
        private final Point controlAt;
        private final CiColor controlColor;
        private final Point testAt;
        private final CiColor testColor;

        public ColorCheck(Point controlAt, CiColor controlColor, Point testAt, CiColor testColor) {
            this.controlAt = controlAt;
            this.controlColor = controlColor;
            this.testAt = testAt;
            this.testColor = testColor;
        }

        public final Point getControlAt() {
            return this.controlAt;
        }

        public final CiColor getControlColor() {
            return this.controlColor;
        }

        public final Point getTestAt() {
            return this.testAt;
        }

        public final CiColor getTestColor() {
            return this.testColor;
        }
    }

    /**
     * The control band is the darkest band between 2*margin and the midThreshold row. The test
     * band is the darkest band from 2.5 sample steps below the control (or from midRow when there
     * is no control) up to the highThreshold row. With sampleStep 10 and the control at row 40,
     * the test search starts at 65, and both points sit 5 rows below their band tops. Returns null
     * unless both bands are found.
     */
    private final ColorCheck findColorChecks(Mat content, double margin, StripSettings stripSettings) {
        int sampleStep = stripSettings.getSampleStep();
        int midRow = (int) (content.rows() * stripSettings.getMidThreshold());
        int highRow = (int) (content.rows() * stripSettings.getHighThreshold());
        Sample control = scanForStart(content, margin, (int) (2 * margin), midRow, sampleStep, 1);
        Sample test = scanForStart(content, margin, control != null ? control.getPosition() + ((int) (sampleStep * 2.5d)) : midRow, highRow, sampleStep, 1);
        if (control != null && test != null) {
            int halfStep = sampleStep / 2;
            return new ColorCheck(new Point(content.cols() / 2, control.getPosition() + halfStep), control.getColor(), new Point(content.cols() / 2, test.getPosition() + halfStep), test.getColor());
        }
        return null;
    }

    /**
     * Fits the section size into contentImageSize, then warps the band between the fractions
     * top/height and bottom/height along the quad's side edges. For example, top 50 and bottom 375
     * on a 700-row viewport give fractions of about 0.071 and 0.536. Returns null when the bitmap
     * cannot be created.
     */
    private final Warped cropAndWarp(Mat src, int orientation, PearlMatch pearlMatch, Size viewportSize, Size contentImageSize, int top, int bottom) {
        SizeF sizeF = new SizeF(viewportSize.getWidth(), bottom - top);
        Size sizeScaleToFit = ImageScaling.Companion.fitInside(sizeF, contentImageSize);
        Bitmap crop = Bitmap.createBitmap(sizeScaleToFit.getWidth(), sizeScaleToFit.getHeight(), Bitmap.Config.ARGB_8888);
        if (crop == null) {
            return null;
        }
        Mat content = warp(src, sizeScaleToFit, pearlMatch.toMatOfPoint2f(orientation, (double) top / viewportSize.getHeight(), (double) bottom / viewportSize.getHeight()), crop);
        return new Warped(crop, content);
    }

    // Returns the first band that is clearly brighter than the reference color.
    private final Sample scanForEdge(Mat mat, CiColor reference, double margin, int from, int to, int bandHeight, int step) {
        double referenceLuminance = reference.luminance();
        // Each band must end before to, and the scan stops at the last row reachable in whole
        // steps: from 0, to 240, band 8 and step 2 end at 232. An empty range yields null.
        int last = to - bandHeight;
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + '.');
        }
        int lastOf = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(from, last, step);
        if (from <= lastOf) {
            double maxLuminance = -1.0d;
            int row = from;
            while (true) {
                int next = row + step;
                CiColor band = sampleBand(mat, margin, row, bandHeight);
                double luminance = band.luminance();
                // Bands within 0.05 of the reference count as the same surface and are skipped.
                // Any other band must beat the brightest seen so far, and the first one more than
                // 0.2 above the reference wins. With reference 0.30, a band at 0.32 is ignored,
                // 0.45 becomes the maximum and 0.55 is returned.
                if (!(Math.abs(referenceLuminance - luminance) < 0.05d) && luminance > maxLuminance) {
                    if (luminance > 0.2d + referenceLuminance) {
                        // The reported position is moved up by one band height and clamped at row
                        // 0.
                        return new Sample(Math.max(0, row - bandHeight), band);
                    }
                    maxLuminance = luminance;
                }
                if (row == lastOf) {
                    return null;
                }
                row = next;
            }
        }
        return null;
    }

    // Returns the darkest band between from and to.
    private final Sample scanForStart(Mat mat, double margin, int from, int to, int bandHeight, int step) {
        CiColor darkest = CiColor.Companion.getBlack();
        int last = to - bandHeight;
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + '.');
        }
        int lastOf = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(from, last, step);
        // position stays -1 when the range is empty, which becomes a null result.
        int position = -1;
        if (from <= lastOf) {
            double minLuminance = Double.MAX_VALUE;
            int row = from;
            while (true) {
                int next = row + step;
                CiColor band = sampleBand(mat, margin, row, bandHeight);
                double luminance = band.luminance();
                // The strict comparison keeps the first of equally dark bands.
                if (luminance < minLuminance) {
                    position = row;
                    darkest = band;
                    minLuminance = luminance;
                }
                if (row == lastOf) {
                    break;
                }
                row = next;
            }
        }
        return position >= 0 ? new Sample(position, darkest) : null;
    }

    /**
     * Called under lock from start. It releases any previous template before passing the new one's
     * native address to the session.
     */
    private final void applySession(Mat template, Mode mode, boolean option) {
        Mat previous = this.templateMat;
        if (previous != null) {
            previous.release();
        }
        this.templateMat = template;
        OpenCvWrapperDispatcher.bridge.startSession(this.nativeHandle, template.nativeObj, mode.getCode(), option);
    }

    /**
     * Mean color of the rectangle from (margin, top) to (cols - 2*margin, top + height).
     * sampleBand is the same with integer rows, as used by the scans.
     */
    private final CiColor sampleRow(Mat mat, double margin, double top, double height) {
        return sampleRegion(mat, new Rect(new org.opencv.core.Point(margin, top), new org.opencv.core.Point(mat.cols() - (2 * margin), top + height)));
    }

    private final CiColor sampleBand(Mat mat, double margin, int top, int height) {
        return sampleRegion(mat, new Rect(new org.opencv.core.Point(margin, top), new org.opencv.core.Point(mat.cols() - (2 * margin), top + height)));
    }

    private final CiColor sampleRegion(Mat mat, Rect rect) {
        // The submat shares pixels with mat, so releasing it after averaging leaves mat intact.
        Mat matRegion = mat.submat(rect);
        Scalar matMean = Core.mean(matRegion);
        matRegion.release();
        return Companion.meanColor(matMean);
    }

    /**
     * Runs the native search under lock, so it cannot overlap a start or stop on the same handle.
     * An inactive session is only logged, and the native array is returned as is.
     */
    public final PearlMatch[] findMatches(Mat image, boolean option) {
        PearlMatch[] matches;
        if (!this.sessionActive) {
            Log.w(TAG, "Improper findMatch() call on inactive session!");
        }
        synchronized (this.lock) {
            matches = OpenCvWrapperDispatcher.bridge.findMatches(this.nativeHandle, image.nativeObj, option);
        }
        return matches;
    }

    /**
     * Loads the template from a resource and starts the native session. Calling it again replaces
     * the template, since applySession releases the previous one.
     */
    public final void start(Context context, int resourceId, Mode mode, boolean option) {
        if (this.sessionActive) {
            Log.w(TAG, "Starting started session");
        }
        Mat templateImageMat = Utils.loadResource(context, resourceId, 0);
        synchronized (this.lock) {
            applySession(templateImageMat, mode, option);
            this.sessionActive = true;
        }
    }

    /**
     * Stops the native session before releasing the template it was using, then clears both
     * fields.
     */
    public final void stop() {
        if (!this.sessionActive) {
            Log.w(TAG, "Stopping stopped session!");
        }
        synchronized (this.lock) {
            OpenCvWrapperDispatcher.bridge.stopSession(this.nativeHandle);
            Mat previous = this.templateMat;
            if (previous != null) {
                previous.release();
            }
            this.templateMat = null;
            this.sessionActive = false;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getCoreVersion() {
            return Detector.getCoreVersion();
        }

        public final String getNativeVersion() {
            return Detector.getNativeVersion();
        }

        private final MatOfPoint2f frameQuad(Size size) {
            // Corners are the outermost pixels, clockwise from top-left: 100x50 gives (0,0),
            // (99,0), (99,49), (0,49).
            return new MatOfPoint2f(new org.opencv.core.Point[]{new org.opencv.core.Point(0.0d, 0.0d), new org.opencv.core.Point(size.getWidth() - 1.0d, 0.0d), new org.opencv.core.Point(size.getWidth() - 1.0d, size.getHeight() - 1.0d), new org.opencv.core.Point(0.0d, size.getHeight() - 1.0d)});
        }

        private final CiColor meanColor(Scalar mean) {
            // Takes the first three channels in the mat's own order and truncates them, so 127.8
            // becomes 127.
            double[] it = mean.val;
            return new CiColor((int) it[0], (int) it[1], (int) it[2]);
        }

        // Stacks the colors vertically; with highlightMiddle the middle entries are drawn as squares.
        private final Bitmap drawStripes(int size, boolean highlightMiddle, List<CiColor> colors) {
            // Each color gets a size-square cell with a third of size between cells: six colors at
            // size 30 give gap 10 and height 6*30 + 5*10 = 230.
            int gap = size / 3;
            Bitmap bitmap = Bitmap.createBitmap(size, (colors.size() * size) + ((colors.size() - 1) * gap), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }
            // Six entries mark indices 2 and 3 as the middle; five entries mark only index 2.
            int middle = colors.size() / 2;
            int lowerMiddle = colors.size() % 2 == 1 ? middle : middle - 1;
            Canvas canvas = new Canvas(bitmap);
            float f = 0.0f;
            int index = 0;
            for (CiColor ciColor : colors) {
                Paint paint = new Paint(1);
                paint.setColor(ciColor.toArgb());
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0.0f);
                if (!highlightMiddle || (index != middle && index != lowerMiddle)) {
                    float radius = size / 2.0f;
                    canvas.drawCircle(radius, f + radius, radius, paint);
                } else {
                    canvas.drawRect(0.0f, f, size, size + f, paint);
                }
                // Advances by one cell plus the gap to the next cell's top.
                f += size + gap;
                index++;
            }
            return bitmap;
        }

        // Draws bracket marks at both edges around each given row.
        private final Bitmap drawGuides(Bitmap src, List<Integer> stripYs, int sampleStep) {
            Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }
            // Marks are one seventh of the width long, with a stroke a quarter of that. They reach
            // sampleStep/2 above and below each row, using integer division, so a step of 9 gives
            // 4.
            float width = bitmap.getWidth() / 7.0f;
            float height = sampleStep / 2;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(1);
            paint.setColor(-16777216);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width / 4);
            // The source is drawn first so the marks appear over it.
            canvas.drawBitmap(src, 0.0f, 0.0f, null);
            for (Integer num : stripYs) {
                float y = num.intValue();
                float f = y - height;
                canvas.drawLine(0.0f, f, width, f, paint);
                canvas.drawLine(bitmap.getWidth() - width, f, bitmap.getWidth(), f, paint);
                float f2 = y + height;
                // Vertical strokes at x = 0 and at the full width close each bracket.
                canvas.drawLine(0.0f, f, 0.0f, f2, paint);
                canvas.drawLine(bitmap.getWidth(), f, bitmap.getWidth(), f2, paint);
                canvas.drawLine(0.0f, f2, width, f2, paint);
                canvas.drawLine(bitmap.getWidth() - width, f2, bitmap.getWidth(), f2, paint);
            }
            return bitmap;
        }

        /**
         * Creates a bitmap of the mat's size for matToBitmap, returning null if the bitmap cannot
         * be created.
         */
        public final Bitmap toBitmap(Mat image) {
            Bitmap bitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }
            Utils.matToBitmap(image, bitmap);
            return bitmap;
        }
    }

}
