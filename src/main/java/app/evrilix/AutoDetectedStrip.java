/*
 * Immutable result of one strip detection: the strip bitmaps, two colors, the activity and
 * detection types, a reliability score, the real width and height, a too-small flag, a point list
 * with its rotation and two alignment locations. The main constructor null-checks six references
 * and stores every argument as given, so debugImage, points and both alignment points may be null.
 * The masked constructor fills defaults for the last seven values and then delegates. equals,
 * hashCode and toString cover all fifteen fields in declaration order, including maxLineColor,
 * which has no getter.
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.activity3.ActivityType;
import com.evvazo.capture.DetectionType;
import imaging.CiColor;

import java.util.List;

public final class AutoDetectedStrip {

    public final Bitmap getFullStripImage() {
        return fullStripImage;
    }
    public final Bitmap getImage() {
        return image;
    }
    public final Bitmap getDebugImage() {
        return debugImage;
    }
    public final CiColor getHandleColor() {
        return handleColor;
    }
    public final ActivityType getActivityType() {
        return activityType;
    }
    public final DetectionType getDetectionType() {
        return detectionType;
    }
    public final float getReliability() {
        return reliability;
    }
    public final int getRealWidth() {
        return realWidth;
    }
    public final int getRealHeight() {
        return realHeight;
    }
    public final boolean isTooSmall() {
        return isTooSmall;
    }
    /**
     * Returns the same list object that was passed to the constructor, so changes its creator
     * makes to that list show here; it is null when the points default was chosen.
     */
    public final List<Point> getPoints() {
        return points;
    }

    public final int getPointsRotation() {
        return pointsRotation;
    }

    public final Point getAlignControlLocation() {
        return alignControlLocation;
    }

    public final Point getAlignTestLocation() {
        return alignTestLocation;
    }

    /**
     * Only image, fullStripImage, handleColor, maxLineColor, activityType and detectionType are
     * checked, and a null among them throws before any field is set. The other references may be
     * null, and hashCode and equals allow for that.
     */
    public AutoDetectedStrip(Bitmap image, Bitmap fullStripImage, Bitmap debugImage, CiColor handleColor, CiColor maxLineColor, ActivityType activityType, DetectionType detectionType, float reliability, int realWidth, int realHeight, boolean isTooSmall, List<? extends Point> points,int pointsRotation, Point alignControlLocation, Point alignTestLocation) {
        super();
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(fullStripImage, "fullStripImage");
        Intrinsics.checkNotNullParameter(handleColor, "handleColor");
        Intrinsics.checkNotNullParameter(maxLineColor, "maxLineColor");
        Intrinsics.checkNotNullParameter(activityType, "activityType");
        Intrinsics.checkNotNullParameter(detectionType, "detectionType");
        this.image = image;
        this.fullStripImage = fullStripImage;
        this.debugImage = debugImage;
        this.handleColor = handleColor;
        this.maxLineColor = maxLineColor;
        this.activityType = activityType;
        this.detectionType = detectionType;
        this.reliability = reliability;
        this.realWidth = realWidth;
        this.realHeight = realHeight;
        this.isTooSmall = isTooSmall;
        // The unchecked cast only widens the static element type; the caller's list is kept, not
        // copied.
        this.points = (List<Point>) points;
        this.pointsRotation = pointsRotation;
        this.alignControlLocation = alignControlLocation;
        this.alignTestLocation = alignTestLocation;
    }

    private final Bitmap image;
    private final Bitmap fullStripImage;
    private final Bitmap debugImage;
    private final CiColor handleColor;
    /**
     * Read only by equals, hashCode and toString; there is no getter for it.
     */
    private final CiColor maxLineColor;
    private final ActivityType activityType;
    private final DetectionType detectionType;
    private final float reliability;
    private final int realWidth;
    private final int realHeight;
    private final boolean isTooSmall;
    private final List<Point> points;
    private final int pointsRotation;
    private final Point alignControlLocation;
    private final Point alignTestLocation;

    // Arguments whose bit is set in mask are replaced by their default values
    public AutoDetectedStrip(Bitmap image, Bitmap fullStripImage, Bitmap debugImage, CiColor handleColor, CiColor maxLineColor, ActivityType activityType, DetectionType detectionType, float reliability, int realWidth, int realHeight, boolean isTooSmall, List points, int pointsRotation, Point alignControlLocation, Point alignTestLocation, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Mask bits 256, 512, 1024, 2048, 4096, 8192 and 16384 reset realWidth, realHeight,
        // isTooSmall, points, pointsRotation, alignControlLocation and alignTestLocation to 0, 0,
        // false, null, 0, null and null. Lower bits are ignored, so the first eight arguments
        // always pass through. Example: mask 2304 (256 + 2048) gives realWidth 0 and points null
        // and keeps the rest. The marker is not read.
        this(image, fullStripImage, debugImage, handleColor, maxLineColor, activityType, detectionType, reliability, (mask & 256) != 0 ? 0 : realWidth, (mask & 512) != 0 ? 0 : realHeight, (mask & 1024) != 0 ? false : isTooSmall, (mask & 2048) != 0 ? null : points, (mask & 4096) != 0 ? 0 : pointsRotation, (mask & 8192) != 0 ? null : alignControlLocation, (mask & 16384) != 0 ? null : alignTestLocation);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order and multiplies by 31 after each one; fields that
        // may be null add 0.
        int result = (this.image.hashCode() * 31 + this.fullStripImage.hashCode()) * 31;
        // reliability is hashed through Float.floatToIntBits, which matches the Float.compare test
        // in equals, so 0.0f and -0.0f hash and compare as different.
        result = ((((((((result + (this.debugImage == null ? 0 : this.debugImage.hashCode())) * 31 + this.handleColor.hashCode()) * 31 + this.maxLineColor.hashCode()) * 31 + this.activityType.hashCode()) * 31 + this.detectionType.hashCode()) * 31 + Float.floatToIntBits(this.reliability)) * 31 + this.realWidth) * 31 + this.realHeight) * 31;
        int tooSmall = this.isTooSmall ? 1 : 0;
        result = (result + tooSmall) * 31;
        result = ((result + (this.points == null ? 0 : this.points.hashCode())) * 31 + this.pointsRotation) * 31;
        result = (result + (this.alignControlLocation == null ? 0 : this.alignControlLocation.hashCode())) * 31;
        return result + (this.alignTestLocation != null ? this.alignTestLocation.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AutoDetectedStrip(image=" + this.image + ", fullStripImage=" + this.fullStripImage + ", debugImage=" + this.debugImage + ", handleColor=" + this.handleColor + ", maxLineColor=" + this.maxLineColor + ", activityType=" + this.activityType + ", detectionType=" + this.detectionType + ", reliability=" + this.reliability + ", realWidth=" + this.realWidth + ", realHeight=" + this.realHeight + ", isTooSmall=" + this.isTooSmall + ", points=" + this.points + ", pointsRotation=" + this.pointsRotation + ", alignControlLocation=" + this.alignControlLocation + ", alignTestLocation=" + this.alignTestLocation + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AutoDetectedStrip) {
                AutoDetectedStrip strip = (AutoDetectedStrip)other;
                // Enums are compared by identity, reliability by Float.compare, and object fields
                // by Intrinsics.areEqual, which treats two nulls as equal and null against
                // non-null as different.
                return Intrinsics.areEqual(this.image, strip.image) && Intrinsics.areEqual(this.fullStripImage, strip.fullStripImage) && Intrinsics.areEqual(this.debugImage, strip.debugImage) && Intrinsics.areEqual(this.handleColor, strip.handleColor) && Intrinsics.areEqual(this.maxLineColor, strip.maxLineColor) && this.activityType == strip.activityType && this.detectionType == strip.detectionType && Float.compare(this.reliability, strip.reliability) == 0 && this.realWidth == strip.realWidth && this.realHeight == strip.realHeight && this.isTooSmall == strip.isTooSmall && Intrinsics.areEqual(this.points, strip.points) && this.pointsRotation == strip.pointsRotation && Intrinsics.areEqual(this.alignControlLocation, strip.alignControlLocation) && Intrinsics.areEqual(this.alignTestLocation, strip.alignTestLocation);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
