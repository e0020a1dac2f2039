/*
 * Measures frame rate over short windows of wall-clock milliseconds. start marks the beginning of
 * a frame, and onFrame adds the time since that mark to a running total. A window closes after
 * more than 1500 ms or 20 frames; updateStats then computes fps and the two averages, every
 * counter resets, and the new fps is logged. The begin/end pairs for pause, idle and work each add
 * the span between their two calls to a separate total.
 */
package app.camera2;

import android.util.Log;

import app.model.NumberFormatKt;

/**
 * Class that provides timer statistics about the most recent frame calculation
 * cycle.
 */
public final class FpsMeterTimer implements FpsMeter {
  private int frameCount;
  private boolean ready;

  private long startTime;
  private long accumulatedTime;

  private long idleStart;
  private long idleTotal;

  private long workStart;
  private long workTotal;

  private long pauseStart;
  private long pauseTotal;

  private double fps;
  private double averageFrameTime;
  private double averagePauseTime;

  /**
   * Constructor
   */
  public FpsMeterTimer() {
  }

  /**
   * Called only from onFrame after frameCount was incremented, so the divisions never see zero
   * frames. Example: 20 frames in 800 ms give fps 1000 * 20 / 800 = 25 and an average frame time
   * of 40 ms; a total of 0 ms uses 1500 as the divisor instead.
   */
  private void updateStats() {
    double dframeCount = (double) frameCount;
    long dAccumTime = accumulatedTime;
    this.fps = (((double) 1000) * dframeCount) / (dAccumTime > 0.1 ? (int) dAccumTime : 1500);
    this.averageFrameTime = dAccumTime / dframeCount;
    this.averagePauseTime = pauseTotal / dframeCount;
    this.ready = true;
  }

  @Override
  public boolean isReady() {
    return this.ready;
  }

  @Override
  public void endPause() {
    long l = this.pauseTotal + (System.currentTimeMillis() - this.pauseStart);
    this.pauseTotal = l;
  }

  @Override
  public void beginWork() {
    this.workStart = System.currentTimeMillis();
  }

  @Override
  public double getFps() {
    return this.fps;
  }

  @Override
  public void start() {
    // ready stays false from here until a later onFrame closes a window.
    this.ready = false;
    this.startTime = System.currentTimeMillis();
  }

  @Override
  public double getAverageFrameTime() {
    return averageFrameTime;
  }

  @Override
  public double getAveragePauseTime() { return averagePauseTime; }

  @Override
  public void onFrame() {
    // Measured from the last start call, so start must come before each onFrame for every frame's
    // time to be counted exactly once.
    long elapsed = this.accumulatedTime + (System.currentTimeMillis() - this.startTime);
    this.accumulatedTime = elapsed;
    this.frameCount++;
    if (elapsed > 1500 || this.frameCount >= 20) {
      updateStats();
      this.accumulatedTime = 0;
      this.idleTotal = 0;
      this.workTotal = 0;
      this.pauseTotal = 0;
      this.frameCount = 0;
      Log.i("FpsMeterTimer", "FPS updated to: " + NumberFormatKt.formatDouble(getFps(), 2));
    }
  }

  @Override
  public void beginIdle() {
    this.idleStart = System.currentTimeMillis();
  }

  @Override
  public void beginPause() {
    this.pauseStart = System.currentTimeMillis();
  }

  @Override
  public void endIdle() {
    long l = this.idleTotal + (System.currentTimeMillis() - this.idleStart);
    this.idleTotal = l;
  }

  @Override
  public void endWork() {
    long l = this.workTotal + (System.currentTimeMillis() - this.workStart);
    this.workTotal = l;
  }

  public static final class Companion {
    /**
     * Constructor
     */
    private Companion() {
    }
  }
}
