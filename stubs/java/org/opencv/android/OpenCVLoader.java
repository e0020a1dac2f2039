// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, part of the Android SDK
// only): loads the desktop JNI library of the OpenCV Java API on the class path.
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
