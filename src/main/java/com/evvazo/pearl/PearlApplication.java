/*
 * Sets up the application process. It gives CameraX the default Camera2 configuration through the
 * config provider interface, and it initializes crash logging when the application object is
 * created.
 */
package com.evvazo.pearl;

import android.app.Application;

import androidx.camera.core.CameraXConfig;

import androidx.camera.camera2.Camera2Config;

import logging.CrashlyticsLogger;

public final class PearlApplication extends Application implements CameraXConfig.Provider {
    @Override // androidx.camera.core.CameraXConfig.Provider
    public CameraXConfig getCameraXConfig() {
        // CameraX asks the Application for this provider when it initializes, so the Camera2
        // backend is selected here rather than at each camera use.
        CameraXConfig defaultConfig = Camera2Config.defaultConfig();
        return defaultConfig;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        CrashlyticsLogger.Companion.init(this, "YOUR_APP_ID", "YOUR_APP_KEY");
    }
}
