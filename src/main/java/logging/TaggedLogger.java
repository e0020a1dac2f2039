/*
 * Extends Logger with an id call and with tagged warning and info calls.
 */
package logging;

import app.model.Logger;

public interface TaggedLogger extends Logger {
    void logCrash(String id);

    void logWarning(String tag, String message);

    void logInfo(String tag, String message);
}
