/*
 * Declares a five-level logging interface and a holder of two shared loggers, a NoOpLogger and a
 * ConsoleLogger, that are created once in a static initializer. The interface's companion field
 * exposes that holder, and getDefaultLogger hands out the ConsoleLogger.
 */
package app.model;

import logging.ConsoleLogger;
import logging.NoOpLogger;

public interface Logger {
    Loggers companion = Loggers.instance;

    void debug(String message);
    void info(String message);
    void warn(String message);
    void error(Throwable throwable, String message);
    void verbose(String message);

    public static final class Loggers {
        static final Loggers instance;
        private static final NoOpLogger primaryLogger;
        private static final ConsoleLogger secondaryLogger;

        private Loggers() {
        }

        public final ConsoleLogger getSecondaryLogger() {
            return secondaryLogger;
        }

        /** The logger used where none is passed. */
        public final Logger getDefaultLogger() {
            return secondaryLogger;
        }

        public final NoOpLogger getPrimaryLogger() {
            return primaryLogger;
        }

        static {
            // Both loggers are created once here and shared by every caller of the getters.
            instance = new Loggers();
            primaryLogger = new NoOpLogger();
            secondaryLogger = new ConsoleLogger();
        }
    }
}
