/*
 * Declares the JNI entry points of the native detector and exposes them through one Bridge
 * instance, whose methods forward their arguments unchanged. Detector uses the bridge to create
 * and release native detectors by handle, start and stop sessions with a template mat address,
 * search frames for PearlMatch arrays and query version strings.
 */
package com.evvazo.detector.cmsd;

public final class OpenCvWrapperDispatcher {
    public static final Bridge bridge = new Bridge();

    public static final native String getVersion(int component);

    /**
     * imageAddress is a Mat's nativeObj, so that mat must stay alive for the whole call.
     */
    public static final native PearlMatch[] nativeFindMatch(long handle, long imageAddress, boolean option);

    public static final native long nativeNew();

    public static final native void nativeRelease(long handle);

    public static final native void nativeStartSession(long handle, long templateAddress, int mode, boolean option);

    public static final native void nativeStopSession(long handle);

    public static final class Bridge {
        private Bridge() {
        }

        public final String queryVersion(int component) {
            return OpenCvWrapperDispatcher.getVersion(component);
        }

        public final PearlMatch[] findMatches(long handle, long imageAddress, boolean option) {
            return OpenCvWrapperDispatcher.nativeFindMatch(handle, imageAddress, option);
        }

        public final long createNative() {
            return OpenCvWrapperDispatcher.nativeNew();
        }

        public final void releaseNative(long handle) {
            OpenCvWrapperDispatcher.nativeRelease(handle);
        }

        public final void startSession(long handle, long templateAddress, int mode, boolean option) {
            OpenCvWrapperDispatcher.nativeStartSession(handle, templateAddress, mode, option);
        }

        public final void stopSession(long handle) {
            OpenCvWrapperDispatcher.nativeStopSession(handle);
        }
    }
}
