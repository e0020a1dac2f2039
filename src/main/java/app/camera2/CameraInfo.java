/*
 * Holds an immutable snapshot of one camera's reported capabilities: identifier, hardware level,
 * facing, frame-rate range, supported sizes and formats, sensor geometry, region limits and
 * feature flags. All values arrive through the constructor and are only read back, through
 * getters, equals, hashCode, toString and logDetails. The hardware level feeds both
 * getHardwareLevelName and the private isLevelSupported rule behind isCamera2Capable, and
 * logDetails prints both results. A shared default instance, with an empty id, zero sizes and
 * empty arrays, is built in the static block and reached through DEFAULT.getDefault().
 */
package app.camera2;

import android.graphics.Rect;
import android.util.Range;
import android.util.Size;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Objects;

public final class CameraInfo {
  private final String id;
  /**
   * Read by getHardwareLevelName, which names 0 to 4 and calls anything else UNKNOWN, and by
   * isLevelSupported, which treats 2 and 4 as special cases.
   */
  private final int hardwareLevel;
  private final CameraFacing facing;
  /**
   * May be null; the constructor receives it as fpsMax, hashCode counts null as 0, and toString
   * and logDetails print it as null.
   */
  private final Range<Integer> fpsRange;
  private final Size maxTextureResolution;
  /**
   * These arrays are stored as passed and returned by the getters without copying, so changes made
   * through any of those references show up in this instance.
   */
  private final int[] imageFormats;
  private final Size[] previewSizes;
  private final Size[] imageSizes;
  private final Size selectedImageSize;
  private final Size[] yuvImageSizes;
  private final Size selectedYuvImageSize;
  private final Rect sensorRect;
  private final int sensorOrientation;
  private final int maxAutoFocusRegions;
  private final int maxAutoExposureRegions;
  private final boolean flashSupported;
  private final boolean focusContinuousSupported;
  private final boolean focusMacroSupported;
  private final boolean exposureOnSupported;
  private final boolean noiseReductionSupported;
  private final boolean edgeModeSupported;

  /**
   * DEFAULT is the holder object, not a CameraInfo; the default camera itself is the private
   * static field below, returned by DEFAULT.getDefault().
   */
  public static final Companion DEFAULT = new Companion();
  /**
   * Assigned once in the static block at the end of the class, so getDefault returns this same
   * instance on every call.
   */
  private static final CameraInfo Companion;

  public static final class Companion {
    /**
     * Constructor
     */
    private Companion() {
    }

    /**
     * Return the Default reference
     *
     * @return CameraInfo
     */
    @NotNull
    public final CameraInfo getDefault() {
      return Companion;
    }
  }

  /**
   * Stores every argument directly with no checks; fpsMax becomes fpsRange and
   * supportedTextureResolution becomes maxTextureResolution.
   */
  public CameraInfo(@NotNull String id, int hardwareLevel, @NotNull CameraFacing facing,
                    @Nullable Range<Integer> fpsMax, @NotNull Size supportedTextureResolution,
                    @NotNull int[] imageFormats, @NotNull Size[] previewSizes, @NotNull Size[] imageSizes,
                    @NotNull Size selectedImageSize, @NotNull Size[] yuvImageSizes, @NotNull Size selectedYuvImageSize,
                    @NotNull Rect sensorRect, int sensorOrientation, int maxAutoFocusRegions,
                    int maxAutoExposureRegions, boolean flashSupported, boolean focusContinuousSupported,
                    boolean focusMacroSupported, boolean exposureOnSupported, boolean noiseReductionSupported,
                    boolean edgeModeSupported) {
    this.id = id;
    this.hardwareLevel = hardwareLevel;
    this.facing = facing;
    this.fpsRange = fpsMax;
    this.maxTextureResolution = supportedTextureResolution;
    this.imageFormats = imageFormats;
    this.previewSizes = previewSizes;
    this.imageSizes = imageSizes;
    this.selectedImageSize = selectedImageSize;
    this.yuvImageSizes = yuvImageSizes;
    this.selectedYuvImageSize = selectedYuvImageSize;
    this.sensorRect = sensorRect;
    this.sensorOrientation = sensorOrientation;
    this.maxAutoFocusRegions = maxAutoFocusRegions;
    this.maxAutoExposureRegions = maxAutoExposureRegions;
    this.flashSupported = flashSupported;
    this.focusContinuousSupported = focusContinuousSupported;
    this.focusMacroSupported = focusMacroSupported;
    this.exposureOnSupported = exposureOnSupported;
    this.noiseReductionSupported = noiseReductionSupported;
    this.edgeModeSupported = edgeModeSupported;
  }

  // Level 2 only matches itself; level 4 is ranked like level 0, other levels compare numerically
  private final boolean isLevelSupported(int required) {
    // Worked example: a level-2 camera asked for level 0 returns false because 0 != 2, and asked
    // for 2 returns true.
    if (this.hardwareLevel == 2) {
      return required == this.hardwareLevel;
    }
    // For an own level of 1: required 0 gives 0 <= 1, true; required 3 gives 3 <= 1, false;
    // required 4 is compared as 4 <= 0, false. For an own level of 4: required 0 gives 0 <= 0,
    // true.
    return required <= (required == 4 ? 0 : hardwareLevel == 4 ? 0 : hardwareLevel);
  }

  public final boolean isEdgeModeSupported() {
    return this.edgeModeSupported;
  }

  public final boolean isExposureOnSupported() {
    return this.exposureOnSupported;
  }

  @NotNull
  public final CameraFacing getFacing() {
    return this.facing;
  }

  public final boolean isFlashSupported() {
    return this.flashSupported;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    // Compares every field in declaration order and returns at the first mismatch; object fields
    // go through Objects.equals, while primitives and the facing enum use ==.
    if (this == other) return true;
    if (!(other instanceof CameraInfo)) return false;
    CameraInfo other2 = (CameraInfo) other;
    if (!Objects.equals(this.id, other2.id)) {
      return false;
    }
    if (hardwareLevel != other2.hardwareLevel) {
      return false;
    }
    if (facing != other2.facing) {
      return false;
    }
    if (!Objects.equals(this.fpsRange, other2.fpsRange)) {
      return false;
    }
    if (!Objects.equals(this.maxTextureResolution, other2.maxTextureResolution)) {
      return false;
    }
    if (!Objects.equals(this.imageFormats, other2.imageFormats)) {
      return false;
    }
    if (!Objects.equals(this.previewSizes, other2.previewSizes)) {
      return false;
    }
    if (!Objects.equals(this.imageSizes, other2.imageSizes)) {
      return false;
    }
    if (!Objects.equals(this.selectedImageSize, other2.selectedImageSize)) {
      return false;
    }
    if (!Objects.equals(this.yuvImageSizes, other2.yuvImageSizes)) {
      return false;
    }
    if (!Objects.equals(this.selectedYuvImageSize, other2.selectedYuvImageSize)) {
      return false;
    }
    if (!Objects.equals(this.sensorRect, other2.sensorRect)) {
      return false;
    }
    if (sensorOrientation != other2.sensorOrientation) {
      return false;
    }
    if (maxAutoFocusRegions != other2.maxAutoFocusRegions) {
      return false;
    }
    if (maxAutoExposureRegions != other2.maxAutoExposureRegions) {
      return false;
    }
    if (flashSupported != other2.flashSupported) {
      return false;
    }
    if (focusContinuousSupported != other2.focusContinuousSupported) {
      return false;
    }
    if (focusMacroSupported != other2.focusMacroSupported) {
      return false;
    }
    if (exposureOnSupported != other2.exposureOnSupported) {
      return false;
    }
    if (noiseReductionSupported != other2.noiseReductionSupported) {
      return false;
    }
    return edgeModeSupported == other2.edgeModeSupported;
  }

  public final boolean isFocusContinuousSupported() {
    return this.focusContinuousSupported;
  }

  public final boolean isFocusMacroSupported() {
    return this.focusMacroSupported;
  }

  @Nullable
  public final Range<Integer> getFpsRange() {
    return this.fpsRange;
  }

  @Override
  public int hashCode() {
    // Combines the fields in the same order as equals, multiplying by 31 between terms; int
    // overflow simply wraps around.
    int result = ((((id.hashCode() * 31) + hardwareLevel) * 31) + facing.hashCode()) * 31;
    Range<Integer> range = this.fpsRange;
    // A null fpsRange adds 0, the arrays go through Arrays.hashCode, and each boolean adds 1 when
    // true and 0 when false.
    return ((((((((((((((((((((((((((((((((((result + (range != null ? range.hashCode() : 0)) * 31) + maxTextureResolution.hashCode()) * 31) + Arrays.hashCode(imageFormats)) * 31) + Arrays.hashCode(previewSizes)) * 31) + Arrays.hashCode(imageSizes)) * 31) + selectedImageSize.hashCode()) * 31) + Arrays.hashCode(yuvImageSizes)) * 31) + selectedYuvImageSize.hashCode()) * 31) + sensorRect.hashCode()) * 31) + sensorOrientation) * 31) + maxAutoFocusRegions) * 31) + maxAutoExposureRegions) * 31) + (flashSupported ? 1 : 0)) * 31) + (focusContinuousSupported ? 1 : 0)) * 31) + (focusMacroSupported ? 1 : 0)) * 31) + (exposureOnSupported ? 1 : 0)) * 31) + (noiseReductionSupported ? 1 : 0)) * 31) + (edgeModeSupported ? 1 : 0);
  }

  public final int getHardwareLevel() {
    return this.hardwareLevel;
  }

  @NotNull
  public final String getHardwareLevelName() {
    // Levels 0 to 4 map to fixed labels; any other value, negatives included, yields UNKNOWN,
    // which logDetails prints in its first line.
    switch (this.hardwareLevel) {
      case 0:
        return "LIMITED";
      case 1:
        return "FULL";
      case 2:
        return "LEGACY";
      case 3:
        return "LVL3";
      case 4:
        return "EXTERNAL";
      default:
        return "UNKNOWN";
    }
  }

  public final boolean isCamera2Capable() {
    // Asks for the lowest level, 0, so the result is true for every non-negative level except 2,
    // and false for level 2 and for negative levels.
    return isLevelSupported(0);
  }

  @NotNull
  public final String getId() {
    return this.id;
  }

  @NotNull
  public final Size[] getImageSizes() {
    return this.imageSizes;
  }

  public final int getMaxAutoExposureRegions() {
    return this.maxAutoExposureRegions;
  }

  public final int getMaxAutoFocusRegions() {
    return this.maxAutoFocusRegions;
  }

  public final boolean isNoiseReductionSupported() {
    return this.noiseReductionSupported;
  }

  @NotNull
  public final Size[] getPreviewSizes() {
    return this.previewSizes;
  }

  @NotNull
  public final Size getSelectedImageSize() {
    return this.selectedImageSize;
  }

  public final int getSensorOrientation() {
    return this.sensorOrientation;
  }

  @NotNull
  public final Rect getSensorRect() {
    return this.sensorRect;
  }

  @NotNull
  @Override
  public String toString() {
    // Labels fpsRange and maxTextureResolution with the constructor parameter names fpsMax and
    // supportedTextureResolution, and prints the arrays element by element through
    // Arrays.toString.
    return "CameraInfo(" +
        "id=" + this.id +
        ", hardwareLevel=" + this.hardwareLevel +
        ", facing=" + this.facing +
        ", fpsMax=" + this.fpsRange +
        ", supportedTextureResolution=" + this.maxTextureResolution +
        ", imageFormats=" + Arrays.toString(this.imageFormats) +
        ", previewSizes=" + Arrays.toString(this.previewSizes) +
        ", imageSizes=" + Arrays.toString(this.imageSizes) +
        ", selectedImageSize=" + this.selectedImageSize +
        ", yuvImageSizes=" + Arrays.toString(this.yuvImageSizes) +
        ", selectedYuvImageSize=" + this.selectedYuvImageSize +
        ", sensorRect=" + this.sensorRect +
        ", sensorOrientation=" + this.sensorOrientation +
        ", maxAutoFocusRegions=" + this.maxAutoFocusRegions +
        ", maxAutoExposureRegions=" + this.maxAutoExposureRegions +
        ", flashSupported=" + this.flashSupported +
        ", focusContinuousSupported=" + this.focusContinuousSupported +
        ", focusMacroSupported=" + this.focusMacroSupported +
        ", exposureOnSupported=" + this.exposureOnSupported +
        ", noiseReductionSupported=" + this.noiseReductionSupported +
        ", edgeModeSupported=" + this.edgeModeSupported +
        ')';
  }

  @NotNull
  public final Size[] getYuvImageSizes() {
    return this.yuvImageSizes;
  }

  /**
   * Writes eight info lines under the same tag: identity, texture size, image size, fps range, the
   * isCamera2Capable result, two lines of feature flags, then a separator. The two size fields
   * must be non-null here, since their width and height are read directly.
   */
  public final void logDetails(@NotNull String tag, @NotNull CameraLogger logger) {
    logger.info(tag, "Found camera: " + this.id + ", hardware-level: " + getHardwareLevelName() + ", facing: " + this.facing);
    logger.info(tag, "  > max-texture-resolution: " + this.maxTextureResolution.getWidth() + " x " + this.maxTextureResolution.getHeight());
    logger.info(tag, "  > image-size: " + this.selectedImageSize.getWidth() + " x " + this.selectedImageSize.getHeight());
    logger.info(tag, "  > fps: " + this.fpsRange);
    logger.info(tag, "  > true Camera2: " + isCamera2Capable());
    logger.info(tag, "  > flash: " + this.flashSupported + ", macro: " + this.focusMacroSupported + ", continuous: " + this.focusContinuousSupported + ", exposure: " + this.exposureOnSupported);
    logger.info(tag, "  > noise-reduction: " + this.noiseReductionSupported + ", edge-mode: " + this.edgeModeSupported);
    logger.info(tag, "  --- --- --- --- --- --- --- --- --- ---");
  }

  static {
    CameraFacing cameraFacing = CameraFacing.External;
    // For this default instance, level 1 makes getHardwareLevelName return FULL and
    // isCamera2Capable return true, while every size is 0 x 0, every array is empty and every flag
    // is false.
    Companion = new CameraInfo("", 1, cameraFacing, null, new Size(0, 0), new int[0], new Size[0], new Size[0], new Size(0, 0), new Size[0], new Size(0, 0), new Rect(0, 0, 0, 0), 0, 0, 0, false, false, false, false, false, false);
  }
}
