package app.camera2;

/**
 * Enum for orientation
 */
public enum Orientation {
  Undefined(0),
  Portrait(1),
  Landscape(2);

  /**
   * Holds 0, 1 or 2. fromDegrees matches these exactly, so values such as 90 give Undefined.
   */
  private final int degrees;

  Orientation(int degrees) {
    this.degrees = degrees;
  }

  /**
   * Numeric value of this orientation
   * @return int
   */
  public final int getDegrees() {
    return this.degrees;
  }

  /**
   * Companion Object
   */
  public static final class Companion {

    /**
     * Constructor
     */
    private Companion() {
    }

    /**
     * Get orientation from its numeric value
     * @param degrees int - the numeric value
     * @return Orientation, Undefined if the value matches neither Portrait nor Landscape
     */
    public final Orientation fromDegrees(int degrees) {
      Orientation orientation = Orientation.Portrait;
      if (degrees != orientation.getDegrees()) {
        orientation = Orientation.Landscape;
        if (degrees != orientation.getDegrees()) {
          orientation = Orientation.Undefined;
        }
      }
      return orientation;
    }
  }

  /**
   * Shared entry point for fromDegrees.
   */
  public static final Companion companion = new Companion();
}
