package app.camera2;

/**
 * Interface for Fps Meter.
 * The meter takes relative fps measurements based on execution time and then
 * offers some utility functions for keeping track of 'isPaused' execution
 * time and for calculating some other useful stats for processing.
 */
public interface FpsMeter extends FpsStats {
  /**
   * True if the meter is available
   * @return boolean
   */
  boolean isReady();

  /**
   * Each begin call records a start time, and the matching end call adds the elapsed span to a
   * total. Calls must come in pairs.
   */
  public abstract void endPause ();

  public abstract void beginWork ();

  public abstract void onFrame ();

  public abstract void endIdle ();

  public abstract void beginPause ();

  public abstract void endWork ();

  public abstract void start ();

  public abstract void beginIdle ();
}
