package com.evvazo.pearl;

import android.app.Application;

import androidx.camera.core.CameraXConfig;

import app.network.ServiceFactory;

import logging.CrashlyticsLogger;

public final class PearlApplication extends Application implements CameraXConfig.Provider {
    @Override // androidx.camera.core.CameraXConfig.Provider
    public CameraXConfig getCameraXConfig() {
        CameraXConfig defaultConfig = ServiceFactory.createClient();
        return defaultConfig;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Logging is set up here, before any activity runs and reports errors through the logger.
        CrashlyticsLogger.Companion.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
    }
}
