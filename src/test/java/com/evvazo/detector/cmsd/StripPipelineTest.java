/*
 * Drives a drawn strip photo through the whole still-image path. It goes from template matching
 * through detection, classification, pad sampling, grading and a rendered report. photo paints the
 * frame, and startSession starts the detector and turns the bitmap into an OpenCV Mat. sample
 * reads one calibrated pad from the detected strip image. Each test calls start before findMatches
 * or detect and calls stop before releasing the Mat. The second test runs the same session on a
 * frame with no strip and expects no match.
 */
package com.evvazo.detector.cmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Size;
import org.robolectric.RuntimeEnvironment;
import app.activity3.ActivityType;
import app.assessment.FshAssessment;
import app.assessment.LhAssessment;
import app.assessment.PdgAssessment;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.ColorSpaceConverter;
import app.evrilix.PadConfiguration;
import app.evrilix.PadResult;
import app.evrilix.StripSettings;
import com.evvazo.capture.DetectionType;
import com.evvazo.capture.Quality;
import com.evvazo.capture.StripMarking;
import com.evvazo.capture.TestStrip;
import com.evvazo.pearl.R;
import imaging.SampleRegion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import sampling.PadSample;

/** A still image of a drawn strip through detection, pad sampling, quality and the report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StripPipelineTest {
    /**
     * The test line is a paler shade of the control colour, so its sampled value should come out
     * lower: the assertions expect about 100 for control and about 35 for test.
     */
    private static final int CONTROL = Color.rgb(180, 40, 120);
    private static final int TEST = Color.rgb(215, 150, 190);

    /** A dark 720x960 photo; with a strip, its handle is LH blue and its window shows two lines. */
    public static Bitmap photo(boolean withStrip) {
        // The strip spans x 340 to 380 and y 200 to 600, which is 40 by 400 pixels, the same
        // Size(40, 400) later passed to StripSettings and detect.
        Bitmap bmp = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(60, 60, 60));
        if (withStrip) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(340, 200, 380, 600, paint);
            // The handle covers the top 100 rows of the strip (y 200 to 300) and is painted over
            // the white body.
            paint.setColor(Color.rgb(0x30, 0x50, 0xC0));
            canvas.drawRect(340, 200, 380, 300, paint);
            // Both lines are 10 pixels tall, with control at y 322 and test at y 372, so the
            // control line lies above the test line, as the detect test later asserts.
            paint.setColor(CONTROL);
            canvas.drawRect(340, 322, 380, 332, paint);
            paint.setColor(TEST);
            canvas.drawRect(340, 372, 380, 382, paint);
        }
        return bmp;
    }

    private static Mat startSession(Detector detector, Context context, Bitmap bmp) {
        // Utils.bitmapToMat yields a four-channel RGBA Mat, which matches the RGBA mode the
        // detector is started in.
        detector.start(context, R.drawable.strip_template, Detector.Mode.RGBA, false);
        Mat mat = new Mat();
        Utils.bitmapToMat(bmp, mat);
        return mat;
    }

    private static PadSample sample(TestStrip strip, Bitmap image, String name, int y) {
        // The region takes the middle half of the width and five rows centred on y, from y-2 to
        // y+2; for a 40-pixel-wide image the columns run from 10 to 30.
        SampleRegion region = new SampleRegion(image.getWidth() / 4, image.getWidth() * 3 / 4, y - 2, y + 2);
        // Calibration and conversion are looked up in the strip bundle by pad name, so each name
        // passed here has to be one the LH strip defines.
        PadConfiguration cfg = strip.findCalibration(name);
        PadSample pad = new PadSample(name);
        // The converted values, the image and the region go into the pad together, and the pad's
        // getResult is read afterwards.
        pad.update(ColorSpaceConverter.companion.convert(image, region, cfg.getCalibration(), cfg.getConversion()), image, region);
        return pad;
    }

    @Test
    public void stillImageIsDetectedSampledGradedAndReported() {
        Context context = RuntimeEnvironment.getApplication();
        // The LH assessment's strip bundle is used, the same assessment the classifier is expected
        // to choose below.
        TestStrip strip = TestStrip.companion.createFromBundle(context, new LhAssessment().getTestStripName());
        Detector detector = new Detector();
        Mat mat = startSession(detector, context, photo(true));
        // Only one match is expected for the single drawn strip, with a reliability of exactly
        // 1.0.
        PearlMatch[] matches = detector.findMatches(mat, true);
        assertEquals(1, matches.length);
        assertEquals(1.0f, matches[0].getReliability(), 0f);

        // The first size equals the drawn strip's 40 by 400 pixels.
        StripSettings settings = new StripSettings(strip, ActivityType.MeasureLH, new Size(40, 400), new Size(40, 140), 20f, 6, false, StripMarking.None);
        // The classifier is offered three assessments, and detection has to pick MeasureLH among
        // them.
        scan.frame.AssetStripClassifier classifier = new scan.frame.AssetStripClassifier(context,
                Arrays.asList(new LhAssessment(), new FshAssessment(), new PdgAssessment()));
        // The detector is stopped and the Mat released right after detect, so the later steps rely
        // only on the image held by found.
        AutoDetectedStrip found = detector.detect(mat, 0, new Size(40, 400), settings, classifier, matches[0], false, true);
        detector.stop();
        mat.release();
        assertNotNull(found);
        assertEquals(ActivityType.MeasureLH, found.getActivityType());
        Point control = found.getAlignControlLocation();
        Point test = found.getAlignTestLocation();
        assertNotNull(control);
        assertNotNull(test);
        assertTrue(control.y < test.y);

        Bitmap image = found.getImage();
        List<PadSample> pads = new ArrayList<>();
        pads.add(sample(strip, image, "control", control.y));
        pads.add(sample(strip, image, "test", test.y));
        // The blank pad sits 4 rows above the image bottom, so its five sampled rows stay inside
        // the image, below both lines.
        pads.add(sample(strip, image, "blank", image.getHeight() - 4));
        PadResult[] results = new PadResult[pads.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = pads.get(i).getResult();
        }
        // Control is the full line colour, test about a third of it and blank none.
        assertEquals(100.0, results[0].getValue().getMean(), 15.0);
        assertEquals(35.0, results[1].getValue().getMean(), 15.0);
        assertEquals(0.0, results[2].getValue().getMean(), 5.0);
        // Sampled channels come back as R, G, B.
        assertTrue(results[0].getRgb().getRed() > results[0].getRgb().getBlue());

        // The test only asserts that the grade is not Unknown and that its score is positive.
        Quality quality = strip.analyze(pads);
        assertNotEquals(Quality.Unknown, quality);
        assertTrue(quality.getScore() > 0);
        // The results are passed in pad order: control, test, blank.
        Bitmap report = strip.renderReport(context, image, results, DetectionType.OpenCV);
        assertTrue(report.getWidth() > image.getWidth() / 2);
    }

    @Test
    public void photoWithoutStripFindsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Detector detector = new Detector();
        Mat mat = startSession(detector, context, photo(false));
        // The plain grey frame gives no match, and stop is still called to end the session.
        assertEquals(0, detector.findMatches(mat, true).length);
        detector.stop();
        mat.release();
    }
}
