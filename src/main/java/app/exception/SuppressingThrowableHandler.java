/*
 * Forwards Kotlin's suppressed-exception hook to the JVM's Throwable.addSuppressed, first
 * rejecting a null cause or exception with Kotlin's parameter checks.
 */
package app.exception;

import kotlin.jvm.internal.Intrinsics;

import kotlin.internal.PlatformImplementations;

public class SuppressingThrowableHandler extends PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
