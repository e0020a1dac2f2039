package app.camera2;

import org.jetbrains.annotations.NotNull;

/**
 * Listener that receives FPS stats.
 */
public interface FpsListener {
  /**
   * Because FpsMeter extends FpsStats, a meter can be passed here directly.
   */
  void onStats(@NotNull FpsStats stats);
}
