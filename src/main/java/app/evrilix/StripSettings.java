/*
 * Immutable configuration for strip analysis, built from a test strip, preview and content sizes,
 * a reliability value, a sample step, an auto-calibrate flag and a debug marking type. The two
 * sizes and the marking are null-checked, while testStrip is stored unchecked. The channel count
 * and the three thresholds are fixed in the constructor and are the same for every instance.
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

import android.util.Size;

import app.activity3.ActivityType;
import com.evvazo.capture.StripMarking;
import com.evvazo.capture.TestStrip;

public final class StripSettings {
    public final TestStrip getTestStrip() {
        return testStrip;
    }

    public final StripMarking getDebugImageType() {
        return debugImageType;
    }

    public final int getSampleStep() {
        return sampleStep;
    }

    public final float getReliability() {
        return reliability;
    }

    public final boolean isAutoCalibrate() {
        return autoCalibrate;
    }

    public final int getChannelCount() {
        return channelCount;
    }

    public final double getLowThreshold() {
        return lowThreshold;
    }

    public final double getHighThreshold() {
        return highThreshold;
    }

    public final double getMidThreshold() {
        return midThreshold;
    }

    public final Size getContentSize() {
        return contentSize;
    }

    public final Size getPreviewSize() {
        return previewSize;
    }

    private final TestStrip testStrip;
    private final Size previewSize;
    private final Size contentSize;
    private final float reliability;
    private final int sampleStep;
    private final boolean autoCalibrate;
    private final StripMarking debugImageType;
    private final int channelCount;
    private final double lowThreshold;
    private final double midThreshold;
    private final double highThreshold;

    /**
     * activityType is accepted here but is neither checked nor stored.
     */
    public StripSettings(TestStrip testStrip, ActivityType activityType, Size stripSizeForPreview,
                  Size stripSizeForContent, float reliability, int sampleStep,
                  boolean autoCalibrate, StripMarking debugImageType) {
        Intrinsics.checkNotNullParameter(stripSizeForPreview, "stripSizeForPreview");
        Intrinsics.checkNotNullParameter(stripSizeForContent, "stripSizeForContent");
        Intrinsics.checkNotNullParameter(debugImageType, "debugImageType");
        this.testStrip = testStrip;
        this.previewSize = stripSizeForPreview;
        this.contentSize = stripSizeForContent;
        this.reliability = reliability;
        this.sampleStep = sampleStep;
        this.autoCalibrate = autoCalibrate;
        this.debugImageType = debugImageType;
        // These values are set here rather than passed in: 4 channels, a low threshold of 0.45, a
        // mid threshold of 0.34 and a high threshold of 0.9.
        this.channelCount = 4;
        this.lowThreshold = 0.45;
        this.midThreshold = 0.34;
        this.highThreshold = 0.9;
    }

    // Arguments whose bit is set in mask are replaced by their default values
    public StripSettings(TestStrip testStrip, ActivityType activityType, Size previewSize, Size contentSize, float reliability, int sampleStep, boolean autoCalibrate, StripMarking debugImageType, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 64 replaces autoCalibrate with true, and bit 128 replaces debugImageType with
        // StripMarking.None; other bits and the marker are ignored. Example: mask 192 applies both
        // defaults, while mask 64 applies only the first.
        this(testStrip, activityType, previewSize, contentSize, reliability, sampleStep, (mask & 64) != 0 ? true : autoCalibrate, (mask & 128) != 0 ? StripMarking.None : debugImageType);
    }

}
