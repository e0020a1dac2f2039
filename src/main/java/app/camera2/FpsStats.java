/*
 * Exposes read-only results: frame rate, average frame time and average pause time.
 */
package app.camera2;

public interface FpsStats {
  public abstract double getFps ();

  public abstract double getAverageFrameTime ();

  public abstract double getAveragePauseTime ();
}
