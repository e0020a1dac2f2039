/*
 * Describes one test strip: its action-area rectangle, pad views from a xib layout, and a
 * Configuration holding pad calibrations, colour conversions, detection sizes and landmarks. The
 * companion's createFromBundle loads the configuration and xib through AssetLoader, rejects a
 * layout without pads, and picks a quality analyzer from the xib's custom object names. Callers
 * then use findCalibration to resolve a pad's calibration and conversion matrix, analyze to score
 * samples, buildResult to package pad results, and renderReport to draw a summary bitmap.
 * getUnknown returns one shared strip with empty geometry and an empty configuration.
 */
package com.evvazo.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SizeF;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import activities.PhotoItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;

import app.evrilix.ColorSpaceConverter;
import app.evrilix.PadConfiguration;
import app.evrilix.PadResult;
import app.evrilix.ResultAnalyzer;
import app.evrilix.TestStripResult;

import errors.CaptureException;

import sampling.PadSample;

import app.model.DeviceInfo;
import app.model.NumberFormatKt;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import quality.PadQualityEvaluator;

/**
 * Definition of test strip, contains information regarding pads and action-area
 */
public final class TestStrip implements ResultAnalyzer {

    /**
     * Name the strip was loaded under; it is copied into each TestStripResult and printed in the
     * report footer.
     */
    private final String identifier;
    /**
     * Action-area rectangle; createFromBundle passes the xib action area's size here.
     */
    private final RectF rect;
    private final XibView[] pads;
    private final Configuration configuration;
    /**
     * Optional analyzer; when null, analyze always returns Quality.Unknown.
     */
    private final ResultAnalyzer qualityManager;
    /**
     * Never null, because the constructor replaces a missing configuration array with an empty
     * one.
     */
    private final Landmark[] landmarks;

    public TestStrip(@NotNull String identifier,
                     @NotNull RectF frame,
                     @NotNull RectF rect,
                     @NotNull XibView[] pads,
                     @NotNull Configuration configuration,
                     @Nullable ResultAnalyzer qualityManager) {
        this.identifier = identifier;
        this.rect = rect;
        this.pads = pads;
        this.configuration = configuration;
        this.qualityManager = qualityManager;
        // The configuration may carry no landmarks; an empty array lets findLandmark loop without
        // a null check.
        Landmark[] externalLandmarks = configuration.getLandmarks();
        this.landmarks = externalLandmarks==null ? new Landmark[0] : externalLandmarks;
    }

    @NotNull
    public Configuration getConfiguration() {
        return configuration;
    }

    @NotNull
    public String getStripName() {
        return configuration.getName();
    }

    @NotNull
    public XibView[] getPads2() {
        return pads;
    }

    @NotNull
    public RectF getRect() {
        return rect;
    }

    /**
     * Only positive scores pass, meaning Poor through Perfect; for example Fair (2) is accepted
     * while Unknown (0) and UpsideDown (-1) are rejected.
     */
    public boolean isAcceptable(@NotNull Quality quality) {
        return quality.getScore() > Quality.Unknown.getScore();
    }

    @Nullable
    public Landmark findLandmark(@Nullable String landmarkName) {
        // A null or empty name returns null without scanning; otherwise the first landmark whose
        // name matches exactly is returned.
        if (landmarkName != null && landmarkName.length() != 0) {
            for (Landmark landmark : landmarks) {
                if (Intrinsics.areEqual(landmark.getName(), landmarkName)) {
                    return landmark;
                }
            }
        }
        return null;
    }

    /**
     * Built-in matrices from ColorSpaceConverter are checked first, so they take precedence over a
     * configuration conversion with the same name; if neither source has the name, a
     * CaptureException is thrown.
     */
    private float[] findConversion(String identifier) {
        float[] conversion = ColorSpaceConverter.companion.getMatrix(identifier);
        if (conversion == null) {
            // A configuration without a conversions map is treated the same as a map with no entry
            // for the name.
            conversion = configuration.getConversions()!=null ? configuration.getConversions().get(identifier) : null;
            if (conversion == null) {
                throw CaptureException.Companion.create("No calibration with name \"" + (identifier != null ? identifier : "unknown") + "\" found");
            }
        }
        return conversion;
    }

    /**
     * Resolves a pad's calibration values and conversion matrix; a null key is treated as
     * "default", and an unmatched key falls back to the pad named "default". For example, a key
     * "glucose" against pads named only "default" logs the fallback and uses the default pad. If
     * neither exists, or the pad's conversion cannot be found, a CaptureException is thrown.
     */
    @NotNull
    public PadConfiguration findCalibration(@Nullable String key) {
        if (key == null) key = "default";
        Pad padCalibrationData = null;
        for (Pad calibration : configuration.getPads()) {
            if (Intrinsics.areEqual(calibration.getName(), key)) {
                padCalibrationData = calibration;
                break;
            }
        }
        if (padCalibrationData == null) {
            Log.d("TestStrip", "No calibration found for \"" + key + "\", using default");
            for (Pad calibrationData : configuration.getPads()) {
                if (Intrinsics.areEqual(calibrationData.getName(), "default")) {
                    padCalibrationData = calibrationData;
                    break;
                }
            }
        }

        if (padCalibrationData == null) {
            throw CaptureException.Companion.create("No calibration found for key: \"" + key + "\"");
        }

        // The conversion is resolved by name only after the pad is chosen, so a fallback pad
        // brings its own conversion.
        float[] conversion = findConversion(padCalibrationData.getConversion());
        return new PadConfiguration(padCalibrationData.getCalibration(), conversion);
    }

    /**
     * Parsed strip description; version feeds the recognition tag in buildResult and renderReport,
     * and pads, conversions, detection and landmarks are looked up by name.
     */
    public static final class Configuration {
        public static final String Landmark_Control = "control";
        public static final String Landmark_Test = "test";
        public static final String Landmark_MaxLine = "maxLine";
        public static final String Landmark_Handle = "handle";
        public static final String Detection_OpenCV = "opencv";

        public Configuration(@NotNull String name,
                             int version,
                             @NotNull String comment,
                             @NotNull Pad[] pads,
                             @Nullable Map<String, float[]> conversions,
                             @Nullable SizeF size,
                             @Nullable Detection[] detection,
                             @Nullable Landmark[] landmarks) {
            this.name = name;
            this.version = version;
            this.comment = comment;
            this.pads = pads;
            this.conversions = conversions;
            this.size = size;
            this.detection = detection;
            this.landmarks = landmarks;
        }

        /**
         * Returns the first landmark with exactly this name, or null when there are no landmarks
         * or none match; unlike findLandmark it does not check the name for emptiness.
         */
        @Nullable
        public Landmark landmarkFor(@NotNull String detectionName) {

            if (landmarks != null) {
                for (Landmark landmark : landmarks) {
                    if (Intrinsics.areEqual(landmark.getName(), detectionName)) {
                        return landmark;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the size of the first detection entry with this name, falling back to the
         * general size. For example, with detection entries only for "opencv", a query for
         * "manual" returns size.
         */
        @Nullable
        public SizeF sizeFor(@NotNull String detectionName) {
            if (detection == null) {
                return size;
            }

            for (Detection spec : detection) {
                if (Intrinsics.areEqual(spec.getName(), detectionName)) {
                    return spec.getSize();
                }
            }
            return size;
        }

        private final String name;
        private final int version;
        private final String comment;
        private final Pad[] pads;
        /**
         * Maps a conversion name to its matrix; findConversion consults it only after the built-in
         * matrices.
         */
        private final Map<String, float[]> conversions;
        private final SizeF size;
        private final Detection[] detection;
        private final Landmark[] landmarks;

        @NotNull
        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }

        @NotNull
        public String getComment() {
            return comment;
        }

        @NotNull
        public Pad[] getPads() {
            return pads;
        }

        @SuppressWarnings({"rawtypes", "ConstantConditions"})
        @Nullable
        public Map<String, float[]> getConversions() {
            return conversions;
        }

        @Nullable
        public SizeF getSize() {
            return size;
        }

        @Nullable
        public Detection[] getDetection() {
            return detection;
        }

        @Nullable
        public Landmark[] getLandmarks() {
            return landmarks;
        }

        public static final class Companion {
            private Companion(){}

            public Companion(@Nullable DefaultConstructorMarker marker) {
                this();
            }
        }
        public static final Companion Companion = new Companion();

    }

    /**
     * One named calibration entry; findCalibration passes its calibration values to
     * PadConfiguration together with the matrix found for its conversion name.
     */
    public static final class Pad {
        public Pad(String name, float[] calibration, String conversion) {
            this.name = name;
            this.calibration = calibration;
            this.conversion = conversion;
        }

        private final String name;
        private final float[] calibration;
        private final String conversion;

        public float[] getCalibration() {
            return calibration;
        }

        public String getConversion() {
            return conversion;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Size for one detection method, chosen by name in Configuration.sizeFor.
     */
    public static final class Detection {
        public Detection(String name, SizeF size) {
            this.name = name;
            this.size = size;
        }

        private final String name;
        private final SizeF size;

        public String getName() {
            return name;
        }

        public SizeF getSize() {
            return size;
        }
    }

    /**
     * Named region with a frame and colour list, found by name through findLandmark or
     * Configuration.landmarkFor.
     */
    public static final class Landmark {
        private final String name;
        private final RectF frame;
        private final Integer[] colors;

        public Landmark(String name, RectF frame, Integer[] colors) {
            this.name = name;
            this.frame = frame;
            this.colors = colors;
        }

        public Integer[] getColors() {
            return colors;
        }

        public RectF getFrame() {
            return frame;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Packages pad results with a recognition tag built from the configuration version; the
     * detection type and both images are passed through unchanged.
     */
    @NotNull
    public final TestStripResult buildResult(@NotNull PadResult[] padResults,
                                             @NotNull DetectionType detectionType,
                                             @NotNull PhotoItem capturedImage,
                                             @NotNull PhotoItem resultImage) {
        // For configuration version 3 this gives "Evvazo-3-1".
        String recognition = "Evvazo-" + configuration.getVersion() + "-1";
        // The identifier is the asset name, so each result records which strip definition produced
        // it.
        return new TestStripResult(recognition, this.identifier, padResults, detectionType, capturedImage, resultImage);
    }

    /**
     * Delegates to the analyzer chosen at load time; without one the result is Unknown, which
     * isAcceptable rejects.
     */
    @NotNull
    @Override
    public Quality analyze(@NotNull Iterable<? extends PadSample> pads) {
        return this.qualityManager == null ? Quality.Unknown : this.qualityManager.analyze(pads);
    }

    /**
     * Draws a report: the photo at half scale on the left with brackets marking each pad area, and
     * on the right a text column with the strip name and timestamp, then each pad's values, a
     * full-size crop of its area and a colour swatch, then a footer.
     */
    @NotNull
    @SuppressWarnings("ConstantConditions")
    public Bitmap renderReport(@NotNull Context context,
                               @NotNull Bitmap image,
                               @NotNull PadResult[] results,
                               @NotNull DetectionType detectionType) {
        String versionName = DeviceInfo.companion.getOrCreate(context).getVersionName();

        // The height is the larger of half the image height plus two margins and a per-pad
        // estimate; for a 1000-pixel-high image and two pads 40 high: 500+20=520 versus
        // 2×(120+20)+20+140=440, so 520.
        int margin = 10;
        // leave margin below image and under color blocks
        int h_=image.getHeight()/2 + margin*2,w_=0;
        // Despite its name, w_ accumulates the height estimate: three times each pad area's height
        // plus two margins.
        for(PadResult res : results) {
            w_ += res.getArea().getHeight() * 3 + margin*2;
        }
        h_ = Math.max(h_,w_+margin*2+140);

        // The width is at least 410 and otherwise half the image width plus the first pad's width,
        // 50 and the first pad's height; for a 600-wide image and an 80×40 area, 300+80+50+40=470.
        // With no results the image width stands in for the pad width and the height term is 0.
        int w_offset = results.length != 0 ? results[0].getArea().getWidth() : image.getWidth();
        int h_offset = results.length != 0 ? results[0].getArea().getHeight() : 0;
        int doubleMargin = margin * 5;
        Bitmap buffer = Bitmap.createBitmap(
                Math.max(410,image.getWidth()/2+w_offset+doubleMargin+h_offset),
                h_,
                Bitmap.Config.ARGB_8888);
        Canvas renderer = new Canvas(buffer);

        Paint linePaint = new Paint();
        linePaint.setColor(0xFF000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        Paint textPaint = new Paint();
        textPaint.setColor(0xFF000000);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
        textPaint.setTextSize(14.0f);

        Paint blockPaint = new Paint();
        blockPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // draw image
        Rect rect = new Rect(margin,
                (h_-image.getHeight()/2)/2,margin+image.getWidth()/2,
                (h_-image.getHeight()/2)/2+image.getHeight()/2);
        // The image is drawn at half size and centred vertically; with h_=520 and a 1000-high
        // image, the top is (520−500)/2=10.
        renderer.drawBitmap(image,
                new Rect(0,0,image.getWidth(),image.getHeight()),
                rect,
                null);

        // Bracket x positions: half a margin left of the scaled image and half a margin right of
        // it.
        float l_ = margin/2.0f;
        float r_ = margin + image.getWidth()/2.0f + margin/2.0f;

        // draw results
        for(PadResult result : results) {
            // Pad areas are in full-resolution pixels, so they are halved to match the scaled
            // image and shifted down by its top.
            float offset = rect.top;
            float t_ = offset + result.getArea().getTop()/2.0f;
            float b_ = offset + result.getArea().getBottom()/2.0f;

            // brackets at sides
            renderer.drawLine(l_, t_,l_, b_,linePaint);
            renderer.drawLine(l_,t_,l_+2,t_,linePaint);
            renderer.drawLine(l_,b_,l_+2,b_,linePaint);

            renderer.drawLine(r_,t_,r_,b_,linePaint);
            renderer.drawLine(r_,t_,r_-2,t_,linePaint);
            renderer.drawLine(r_,b_,r_-2,b_,linePaint);
        }

        // The text column starts one margin to the right of the scaled image.
        int x_ = rect.right + margin;
        // The first baseline sits one text size below the top margin, 10+14=24.
        int y_ = margin + (int)(textPaint.getTextSize());
        // Locale.US and GMT fix the digits and offset regardless of device settings, so the offset
        // always prints as +0000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStr = formatter.format(new Date());

        // drawText returns the baseline after its last line; two more margins leave a gap before
        // the first pad.
        y_ = companion.drawText(renderer, x_, y_, this.configuration.getName() + "\n" + timeStr, textPaint) + margin * 2;

        // draw result details
        for(PadResult result : results) {
            // Each pad's text block is followed by half a margin before its crop is drawn.
            y_ = companion.printPadResult(renderer,x_,y_,result,textPaint) + margin/2;

            // draw picture of element
            renderer.drawBitmap(image,
                    new Rect(result.getArea().getLeft(),result.getArea().getTop(),result.getArea().getRight(),result.getArea().getBottom()),
                    new Rect(x_,y_,x_+result.getArea().getWidth(),y_+result.getArea().getHeight()),
                    null);

            // draw average color result
            int colorRadius = result.getArea().getHeight();

            // The crop above is cut in full-resolution coordinates and drawn at natural size; the
            // swatch to its right is a square with side equal to the area height, filled with the
            // pad's RGB value.
            blockPaint.setColor(result.getRgb().toArgb());
            renderer.drawRect(
                    new Rect(x_+result.getArea().getWidth()+margin,y_,x_+result.getArea().getWidth()+margin+colorRadius,y_+colorRadius),
                    blockPaint);
            // Moves past the crop height, half a margin and one text line so the next pad's text
            // does not overlap.
            y_ += result.getArea().getHeight() + margin/2 + (int)(textPaint.getTextSize());
        }

        y_ += 15;
        // The footer repeats the recognition tag used by buildResult, followed by the app version,
        // strip identifier and detection label on three lines.
        String footer = "(C) Evvazo-" + this.configuration.getVersion() + "-1\n" +
                "[app:" + versionName + "]-[strip:" + this.identifier + "]\n" +
                "[detection:" + detectionType.getLabel() + "]";
        companion.drawText(renderer, x_, y_, footer, textPaint);

        return buffer;
    }

    /**
     * A named view from the xib layout with its rectangle and flags; pads and the action area are
     * stored in this form.
     */
    public static class XibView {
        private final String name;
        private final String type;
        private final RectF size;
        private final boolean autoresize;
        private final boolean enabled;
        private final boolean visible;

        public XibView(@NotNull String name,@NotNull String type, @NotNull RectF size, boolean autoresize, boolean enabled, boolean visible) {
            this.name = name;
            this.type = type;
            this.size = size;
            this.autoresize = autoresize;
            this.enabled = enabled;
            this.visible = visible;
        }

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        public String getType() {
            return type;
        }

        @NotNull
        public RectF getSize() {
            return size;
        }

        public boolean getAutoresize() {
            return autoresize;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public boolean getVisible() {
            return visible;
        }
    }

    /**
     * Root view of a loaded layout, always named "master" with type "xib", carrying the action
     * area, pads, custom objects and an optional image placeholder.
     */
    public static final class XibDefinition extends XibView {
        private final XibView actionArea;
        private final XibView[] pads;
        private final XibCustomObject[] customObjects;
        private final XibView imagePlaceholder;

        public XibDefinition(@NotNull RectF size,
                             boolean autoresize,
                             boolean enabled,
                             boolean visible,
                             @NotNull XibView actionArea,
                             @NotNull XibView[] pads,
                             @NotNull XibCustomObject[] customObjects,
                             @Nullable XibView imagePlaceholder) {
            super( "master","xib", size, autoresize, enabled, visible);
            this.actionArea = actionArea;
            this.pads = pads;
            this.customObjects = customObjects;
            this.imagePlaceholder = imagePlaceholder;
        }

        public XibDefinition(@NotNull RectF size, boolean autoresize, boolean enabled, boolean visible, @NotNull XibView actionArea, @NotNull XibView[] pads, @NotNull XibCustomObject[] customObjects, @Nullable XibView imagePlaceholder, int mask, @Nullable DefaultConstructorMarker marker) {
            // Only bit 0x80 of the mask matters: when set, the placeholder is dropped to null; for
            // example mask 0x80 gives a null placeholder whatever was passed.
            this(size, autoresize, enabled, visible, actionArea, pads, customObjects, (mask & 0x80) != 0 ? null : imagePlaceholder);
        }

        @NotNull
        public XibView getActionArea() {
            return actionArea;
        }

        @NotNull
        public XibView[] getPads() {
            return pads;
        }

        @NotNull
        public XibCustomObject[] getCustomObjects() {
            return customObjects;
        }

        @Nullable
        public XibView getImagePlaceholder() {
            return imagePlaceholder;
        }
    }

    /**
     * Only the name is kept; createQualityManager compares these names to decide on pad quality
     * evaluation.
     */
    public static final class XibCustomObject {
        private final String name;

        public XibCustomObject(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public String getName() {
            return name;
        }
    }

    /**
     * Factory methods plus text helpers that renderReport uses for its right-hand column.
     */
    public static final class Companion {
        @Nullable
        private final ResultAnalyzer createQualityManager(@NotNull XibCustomObject[] customObjects) {
            boolean usePadQuality = false;
            for (XibCustomObject obj : customObjects) {
                if (Intrinsics.areEqual(obj.getName(), "CollateralFlowTestStripQualityManager")) {
                    usePadQuality = true;
                    break;
                }
            }

            return usePadQuality ? new PadQualityEvaluator() : null;
        }

        /**
         * Draws each newline-separated line at baseline lineY and advances by the font's line
         * height (descent minus ascent); the returned baseline after the last line is where
         * callers continue. For example, three lines with a line height of 16 return y_+48.
         */
        private final int drawText(Canvas renderer, int x_, int y_, String text, Paint paint) {
            float lineY = y_;
            for(String line : StringsKt.split(text, new String[] {"\n"}, false, 0)) {
                renderer.drawText(line,x_,lineY , paint);
                lineY += (paint.descent() - paint.ascent());
            }

            return (int) lineY;
        }

        private final int printPadResult(Canvas renderer, int x_, int y_, PadResult result, Paint textPaint) {
            // Four lines: name and mean to 4 decimals, standard deviation and error to 4, the
            // colour's x and y to 6, then the integer RGB components.
            String text = result.getName() + ": " + NumberFormatKt.formatDouble(result.getValue().getMean(), 4) + "\n" +
                    "sd: " + NumberFormatKt.formatDouble(result.getValue().standardDeviation(), 4) + ", e: "+NumberFormatKt.formatDouble(result.getError(), 4) + "\n" +
                    "xy: " + NumberFormatKt.formatDouble(result.getColor().getX(), 6) + ":" + NumberFormatKt.formatDouble(result.getColor().getY(), 6) + "\n" +
                    "rgb: " + result.getRgb().getRed() + ":" + result.getRgb().getGreen() + ":" + result.getRgb().getBlue();

            return drawText(renderer, x_, y_, text, textPaint);
        }

        @NotNull
        public final TestStrip createFromBundle(@NotNull Context androidContext, @NotNull String testStripName) {
            // An empty name is rejected before any AssetLoader is created.
            if (testStripName.length() == 0) {
                throw new IllegalArgumentException("Missing test strip to load from assets");
            }
            return createFromBundle(new AssetLoader(androidContext), testStripName);
        }

        @NotNull
        public final TestStrip createFromBundle(@NotNull AssetLoader assetLoader, @NotNull String testStripName) {
            if (testStripName.length() == 0) {
                throw new IllegalArgumentException("Missing test strip to load from assets");
            }
            // The configuration is read as UTF-8 before the layout, so a missing configuration
            // fails before the pad check.
            Configuration configuration = assetLoader.loadConfiguration(testStripName, "UTF-8");
            XibDefinition xib = assetLoader.loadXibDefinition(testStripName);
            // A layout without pads is rejected even when the configuration loaded.
            if (xib.getPads().length == 0) {
                throw new IllegalStateException("Missing pads definitions from loaded assets");
            }

            // The xib's overall size goes in as the frame, the action area's size becomes rect,
            // and the analyzer depends on the custom objects.
            return new TestStrip(testStripName,xib.getSize(), xib.getActionArea().getSize() , xib.getPads(), configuration, createQualityManager(xib.getCustomObjects()));
        }

        private Companion(){}

        public Companion(@Nullable DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same shared instance as getUnknown.
         */
        @NotNull
        public final TestStrip getUnknownStrip() {
            return TestStrip.getUnknown();
        }
    }
    /**
     * Both static fields refer to this one instance.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    /**
     * Declared before the static block, so it is already set when the unknown strip is built and
     * both rectangles share it.
     */
    private static final RectF emptyRect = new RectF(0.0f,0.0f,0.0f,0.0f);
    private static final Configuration UNKNOWN_CONFIGURATION;
    private static final TestStrip UNKNOWN_STRIP;
    /**
     * Every call returns the same object built once during class initialisation.
     */
    public static TestStrip getUnknown() {
        return UNKNOWN_STRIP;
    }

    static {
        new SizeF(0.0f,0.0f);
        // Version 1 with no pads, conversions, size, detection or landmarks, so findCalibration on
        // the unknown strip always throws.
        UNKNOWN_CONFIGURATION = new Configuration(
                "unknown",
                1,
                "Configuration for unknown test-strip",
                new Pad[0],
                null,
                null, null, null);

        // With empty geometry, no pad views and no analyzer, analyze on this strip returns Unknown
        // and findLandmark returns null.
        UNKNOWN_STRIP = new TestStrip(
            "unknown",
                emptyRect,
                emptyRect,
                new XibView[0],
                UNKNOWN_CONFIGURATION,
                null);
    }
}
