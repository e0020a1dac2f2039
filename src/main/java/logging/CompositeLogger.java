/*
 * Fans each logging call out to two tagged loggers, first l1 and then l2. Plain Logger calls go
 * through loggers and the tagged calls (logCrash, logWarning, logInfo) go through tagLoggers, and
 * both lists hold the same pair fixed at construction. No call catches exceptions, so if l1
 * throws, l2 never receives that message.
 */
package logging;

import kotlin.jvm.internal.Intrinsics;
import app.model.Logger;
import kotlin.collections.CollectionsKt;

public final class CompositeLogger implements TaggedLogger {
    /**
     * The same two loggers are held twice, typed for Logger calls and for TaggedLogger calls.
     */
    private final Iterable<Logger> loggers;
    private final Iterable<TaggedLogger> tagLoggers;

    /**
     * Both arguments must be non-null. The fields are final and assigned only here, so the pair
     * cannot be changed after construction.
     */
    public CompositeLogger(TaggedLogger l1, TaggedLogger l2) {
        Intrinsics.checkNotNullParameter(l1, "l1");
        Intrinsics.checkNotNullParameter(l2, "l2");
        this.loggers = CollectionsKt.listOf(new TaggedLogger[]{l1, l2});
        this.tagLoggers = CollectionsKt.listOf(new TaggedLogger[]{l1, l2});
    }

    @Override
    public void debug(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        for (Logger logger : this.loggers) {
            logger.debug(message);
        }
    }

    @Override
    public void info(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        for (Logger logger : this.loggers) {
            logger.info(message);
        }
    }

    @Override
    public void warn(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        for (Logger logger : this.loggers) {
            logger.warn(message);
        }
    }

    /**
     * Unlike the other methods, appId is not checked, so a null reaches both loggers and each one
     * handles it on its own terms.
     */
    @Override
    public void logCrash(String appId) {
        for (TaggedLogger logger : this.tagLoggers) {
            logger.logCrash(appId);
        }
    }

    /**
     * Only e is checked, so a null message is handed unchanged to each logger's error.
     */
    @Override
    public void error(Throwable e, String message) {
        Intrinsics.checkNotNullParameter(e, "e");
        for (Logger logger : this.loggers) {
            logger.error(e, message);
        }
    }

    @Override
    public void verbose(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        for (Logger logger : this.loggers) {
            logger.verbose(message);
        }
    }

    @Override
    public void logWarning(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        for (TaggedLogger logger : this.tagLoggers) {
            logger.logWarning(tag, msg);
        }
    }

    @Override
    public void logInfo(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "message");
        for (TaggedLogger logger : this.tagLoggers) {
            logger.logInfo(tag, msg);
        }
    }
}
