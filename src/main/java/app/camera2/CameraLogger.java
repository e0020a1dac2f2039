package app.camera2;

import org.jetbrains.annotations.NotNull;

/**
 * Logger abstraction used by the camera code.
 */
public interface CameraLogger {
  /**
   * Logs an informational message.
   * @param s Used to identify the source of a log message.
   * @param message The message you would like logged.
   */
  void info(@NotNull String s, @NotNull String message);

  /**
   * Unlike info, this takes no source tag, only the message.
   */
  void warn(@NotNull String message);
}
