package logging;

import app.model.Logger2;

public interface TaggedLogger extends Logger2 {
    /**
     * Implementations use the id to identify the user or application in their backend.
     */
    void logCrash(String id);

    void logWarning(String tag, String message);

    void logInfo(String tag, String message);
}
