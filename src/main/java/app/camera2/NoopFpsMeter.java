/*
 * Implements FpsMeter with empty timing methods and fields that are never assigned, so isReady
 * always returns false and every statistic returns 0.0.
 */
package app.camera2;

/**
 * NOOP version for FpsMeter
 */
public final class NoopFpsMeter implements FpsMeter {
  /**
   * Left at the Java defaults, false and 0.0, since nothing in this class writes them.
   */
  private boolean ready;
  private double fps;
  private double averageFrameTime;
  private double averagePauseTime;

  /**
   * True if ready is to be available
   * @return boolean
   */
  @Override
  public boolean isReady() {
    return this.ready;
  }

  @Override
  public void endPause() {
  }

  /**
   * Begin Work Function
   */
  @Override
  public void beginWork() {
  }

  @Override
  public void start() {
  }

  @Override
  public double getFps() {
    return this.fps;
  }

  @Override
  public double getAverageFrameTime() {
    return this.averageFrameTime;
  }

  @Override
  public double getAveragePauseTime() {
    return this.averagePauseTime;
  }

  /**
   * Counts nothing, so the statistics stay the same however often this is called.
   */
  @Override
  public void onFrame() {
  }

  @Override
  public void beginIdle() {
  }

  @Override
  public void beginPause() {
  }

  @Override
  public void endIdle() {
  }

  @Override
  public void endWork() {
  }
}
