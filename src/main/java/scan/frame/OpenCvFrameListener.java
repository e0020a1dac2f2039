/*
 * Feeds camera frames to the Detector and turns its matches into strip results for a
 * CameraEventListener. Preview frames go from processFrame through processPreviewFrame to
 * processMatches. That path draws matches on the optional overlay, tracks how long a reliable
 * match has persisted and publishes interim results. Final images go from acceptFrame through
 * processFinalBitmap and processFinalFrame to processMatches. That path either hands a bitmap,
 * auto-calibrated when configured, to onBitmapCaptured or calls onCaptureStop. An FPS meter times
 * the phases of each preview frame. Results are reported to the listener when one is given. The
 * crop size is computed once from the configuration.
 */
package scan.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import app.activity3.ActivityType;
import app.camera2.CameraCaptureFactory;
import app.camera2.CameraEventListener;
import app.camera2.FpsListener;
import app.camera2.FpsMeter;
import app.camera2.FpsMeterTimer;
import app.camera2.ImageAnalyzer;
import app.model.Logger;
import app.camera2.NoopFpsMeter;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.StripSettings;

import com.evvazo.capture.TestStrip;
import com.evvazo.detector.cmsd.Detector;
import com.evvazo.detector.cmsd.PearlMatch;

import imaging.ImageBytesKt;
import imaging.ImageScaling;

import java.util.ArrayList;

import logging.CrashlyticsLogger;

import org.opencv.android.Utils;
import org.opencv.android.JavaCamera2Frame;
import org.opencv.core.Mat;

import camera.ShapeSink;

/**
 * Runs camera image frames through the {@link Detector}, applies the strip settings and
 * reports the detected strips to the callback.
 */
public final class OpenCvFrameListener implements ImageAnalyzer {
    /**
     * When throttling, a reliable match must persist longer than this before a preview frame
     * reports true.
     */
    private static final long throttleIntervalMs = 500L;

    private final Detector wrapper;
    private final Logger logger;
    private final ShapeSink overlay;
    private final StripSettings config;
    private final StripClassifier classifier;
    private final boolean throttle;
    private final CameraEventListener callback;
    private final FpsListener fpsReporter;
    private final Context context;
    /**
     * -1 means no run of reliable preview frames is in progress. Otherwise it holds the time of
     * the first reliable frame of the current run.
     */
    private long lastDetectionMillis;
    /**
     * A real timer is used only when there is a listener to report to.
     */
    private FpsMeter fpsCounter;
    private final Size cropSize;

    public OpenCvFrameListener(
            Context context,
            Detector openCvWrapper,
            Logger logger,
            ShapeSink overlay,
            StripSettings config,
            StripClassifier classifier,
            boolean throttle,
            CameraEventListener callback,
            FpsListener fpsReporter
    ) {
        this.wrapper = openCvWrapper;
        this.logger = logger;
        this.overlay = overlay;
        this.config = config;
        this.classifier = classifier;
        this.throttle = throttle;
        this.callback = callback;
        this.fpsReporter = fpsReporter;
        // Only the application context is kept. It is passed later to processImage.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.lastDetectionMillis = -1L;

        if (fpsReporter != null) {
            this.fpsCounter = new FpsMeterTimer();
        } else {
            this.fpsCounter = new NoopFpsMeter();
        }
        TestStrip strip = config.getTestStrip();
        SizeF stripSize = null;
        if (strip != null) {
            TestStrip.Configuration configuration = strip.getConfiguration();
            if (configuration != null) {
                stripSize = configuration.sizeFor("opencv");
            }
        }
        // The "opencv" size of the strip, or null when there is no strip or configuration, is
        // fitted into the preview size once for all detections.
        this.cropSize = ImageScaling.Companion.fitInside(
                stripSize,
                config.getPreviewSize()
        );
    }

    /**
     * Streams preview frames into OpenCV.
     */
    @Override
    public boolean processFrame(Image img, int rotation) {
        // Frame conversion is timed as idle, processing as work and the detector search as a pause
        // within work.
        fpsCounter.start();
        fpsCounter.beginIdle();
        JavaCamera2Frame cameraFrame = new JavaCamera2Frame(img);
        Mat frame = cameraFrame.rgba();
        fpsCounter.endIdle();

        boolean didCrop = false;
        try {
            fpsCounter.beginWork();
            didCrop = processPreviewFrame(frame, rotation);
            fpsCounter.endWork();
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError("OpenCvFrameListener", "Failed to process a video frame", ex);
        } finally {
            // The native Mats are released even when processing throws. onFrame counts failed
            // frames too.
            frame.release();
            cameraFrame.release();
            fpsCounter.onFrame();
        }

        // Failures while reporting statistics are caught separately, so they never change the
        // returned value.
        if (fpsCounter.isReady()) {
            try {
                FpsListener fpsReporter = this.fpsReporter;
                if (fpsReporter != null) {
                    fpsReporter.onStats(fpsCounter);
                }
            } catch (Throwable ex) {
                CrashlyticsLogger.Companion.logError("OpenCvFrameListener", "Failed to update FPS status", ex);
            }
        }
        return didCrop;
    }

    @Override
    public int getPriority() {
        return 35;
    }

    /**
     * Decodes a final captured image and runs it through the detector.
     */
    @Override
    public boolean acceptFrame(Image img, int rotation) {
        Log.i("OpenCvFrameListener", "Got final image for processing");
        // A null bitmap means the bytes could not be decoded, and the image is rejected.
        byte[] bytes = ImageBytesKt.toBytes(img);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bmp == null) {
            return false;
        }
        // A true result means the bitmap has been handed on through onBitmapCaptured, so it is not
        // recycled here. A false result or an exception recycles it.
        boolean bitmapOwned = false;
        try {
            bitmapOwned = processFinalBitmap(bmp, rotation);
            return bitmapOwned;
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError("OpenCvFrameListener", "Failed to process final captured image", ex);
            return false;
        } finally {
            if (!bitmapOwned) {
                bmp.recycle();
            }
        }
    }

    public boolean processFinalBitmap(Bitmap bmp, int rotation) {
        Log.i("OpenCvFrameListener", "Got final bitmap for processing");
        boolean didHandle = false;
        Mat frame = new Mat();
        // Converts the bitmap to an OpenCV Mat, which is released below whatever the outcome.
        Utils.bitmapToMat(bmp, frame);
        try {
            // Errors are logged and yield false, so acceptFrame recycles the bitmap.
            didHandle = processFinalFrame(frame, rotation, bmp);
        } catch (Throwable ex) {
            CrashlyticsLogger.Companion.logError("OpenCvFrameListener", "Failed to process final captured bitmap", ex);
        } finally {
            frame.release();
        }
        return didHandle;
    }

    /**
     * Returns true when at least one match is fully reliable and wide enough.
     */
    private boolean hasReliableMatch(PearlMatch[] matches) {
        for (PearlMatch match : matches) {
            // Needs full reliability and a width of at least the configured reliability value.
            // Example: reliability 1.0, width 120 and a threshold of 100 give true, while width 80
            // gives false.
            boolean hasReliability = match.getReliability() >= 1.0 && match.getWidth() >= config.getReliability();
            if (hasReliability) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the matches into detected strips and reports them to the callback, returning
     * whether a usable strip was found.
     */
    private boolean processMatches(
            Mat frame,
            int rotation,
            Bitmap bitmap,
            PearlMatch[] matches,
            boolean processAll,
            boolean finalProcessing,
            CameraEventListener callback
    ) {
        ArrayList<AutoDetectedStrip> results = new ArrayList<>();

        Log.d("OpenCvFrameListener", "Started final processing...");

        for (PearlMatch m : matches) {
            // Unless all matches are processed, skip unreliable ones during final processing.
            if (!(!processAll && m.getReliability() < 1.0 && finalProcessing)) {
                // The flag passed as the second-to-last argument marks matches narrower than the
                // configured reliability value.
                AutoDetectedStrip strip = wrapper.detect(
                        frame,
                        rotation,
                        cropSize,
                        config,
                        classifier,
                        m,
                        m.getWidth() < config.getReliability(),
                        finalProcessing
                );

                if (strip != null) {
                    if (strip.getActivityType() != ActivityType.UnknownActivity) {
                        logger.warn("Found reliable strip for type: " + String.valueOf(strip.getActivityType())
                                + " (color: #" + Integer.toString(strip.getHandleColor().toArgb() & 0xFFFFFF, 16) + ")");
                    }
                    results.add(strip);
                }
            }
        }

        // In the final pass, finding no strips ends the capture with onCaptureStop instead of
        // delivering a bitmap.
        if (finalProcessing) {
            if (results.isEmpty()) {
                callback.onCaptureStop();
            } else {
                Bitmap bmp;
                if (bitmap == null) {
                    // Without a supplied bitmap, one is rendered from the frame.
                    bmp = Detector.Companion.toBitmap(frame);
                } else {
                    bmp = bitmap;
                }

                Bitmap result;
                if (config.isAutoCalibrate()) {
                    result = CameraCaptureFactory.Factory.processImage(context, bmp, rotation, logger);
                } else {
                    result = bmp;
                }

                // A null result from auto-calibration also ends the capture.
                if (result != null) {
                    // The listener's answer becomes acceptFrame's ownership flag for the bitmap.
                    return callback.onBitmapCaptured(result, results);
                } else {
                    callback.onCaptureStop();
                }
            }
        } else {
            // Interim results are published on every preview pass. True requires a strip that is
            // not too small, is fully reliable and has a known activity type.
            if (!processAll) {
                callback.onResultsUpdated(results);
            }
            for (AutoDetectedStrip r : results) {
                if (!r.isTooSmall() && r.getReliability() >= 1.0 && r.getActivityType() != ActivityType.UnknownActivity) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Final frame processing as captured by the camera, so we can use this for analysis.
     */
    private boolean processFinalFrame(
            Mat frame,
            int rotation,
            Bitmap bitmap
    ) {
        // The second argument is true for final images and false for preview frames.
        PearlMatch[] matches = wrapper.findMatches(frame, true);
        // Finding nothing at all counts as a failed capture.
        if (matches == null || matches.length == 0) {
            Log.d("OpenCvFrameListener", "Failed to find anything, while processing final image...");
            if (this.callback != null) {
                this.callback.onCaptureStop();
            }
            return false;
        }

        // Without a listener nothing is processed and the image is reported as not handled.
        if (this.callback != null) {
            return processMatches(
                    frame,
                    rotation,
                    bitmap,
                    matches,
                    true,
                    true,
                    this.callback
            );
        }
        return false;
    }

    /**
     * Runs the detector on a preview frame and returns whether a strip is ready to capture.
     */
    private boolean processPreviewFrame(
            Mat frame,
            int rotation
    ) {
        fpsCounter.beginPause();
        PearlMatch[] matches = wrapper.findMatches(frame, false);
        fpsCounter.endPause();

        // No matches report an error and end any run of reliable frames.
        if (matches == null || matches.length == 0) {
            if (this.callback != null) {
                this.callback.onCaptureError();
            }
            lastDetectionMillis = -1L;
            return false;
        }

        if (overlay != null) {
            int index = 0;
            for (PearlMatch m : matches) {
                overlay.addQuad(
                        rotation,
                        m.getP1(),
                        m.getP2(),
                        m.getP3(),
                        m.getP4(),
                        m.getReliability(),
                        m.getPersistence(),
                        index,
                        null
                );

                // Narrow matches report their centre and size. This happens only when an overlay
                // is present, because it runs inside the overlay loop.
                if (m.getWidth() < config.getReliability()) {
                    if (this.callback != null) {
                        this.callback.onCameraConfigured(
                                rotation,
                                m.getCenter(),
                                new Size(m.getWidth(), m.getHeight())
                        );
                    }
                }
                index++;
            }
        }

        CameraEventListener callback = this.callback;
        if (callback == null) {
            return false;
        }
        boolean hasReliableMatch = hasReliableMatch(matches);

        if (hasReliableMatch) {
            // The first reliable frame of a run records its time. When throttling, it also calls
            // onCaptureStart once for that run.
            if (lastDetectionMillis <= 0L) {
                lastDetectionMillis = System.currentTimeMillis();
                if (throttle) {
                    callback.onCaptureStart();
                }
            }
        } else {
            lastDetectionMillis = -1L;
        }

        long now = System.currentTimeMillis();
        // Example with throttling: a run started at 1000 ms gives false at 1400 ms (400 is not
        // over 500) and true at 1600 ms. Without throttling only the processMatches result
        // matters.
        boolean shouldProcess = !throttle || (
                hasReliableMatch && now - lastDetectionMillis > throttleIntervalMs
        );

        // Runs even when shouldProcess is false, so the listener gets results on every frame.
        boolean processed = processMatches(
                frame,
                rotation,
                null,
                matches,
                false,
                false,
                callback
        );

        // A failed pass restarts the run, so the next reliable frame resets the timer and calls
        // onCaptureStart again.
        if (!processed) {
            lastDetectionMillis = -1L;
        }

        return shouldProcess && processed;
    }
}
