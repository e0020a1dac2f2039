/*
 * Releases a destroyed TextureView's SurfaceTexture once CameraX's surface release future
 * succeeds; on failure it only logs and leaves the texture unreleased.
 */
package app.camera2;

import android.graphics.SurfaceTexture;

import androidx.camera.core.impl.utils.futures.FutureCallback;

import kotlin.jvm.internal.Intrinsics;

import logging.CrashlyticsLogger;

final class SurfaceReleaseCallback implements FutureCallback<Void> {
    SurfaceTexture surfaceTexture;

    SurfaceReleaseCallback(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onFailure(Throwable t) {
        Intrinsics.checkNotNullParameter(t, "t");
        CrashlyticsLogger.Companion.logError("CameraCaptureCameraX", "Failed to register surface-release-future cleanup callback", t);
    }

    @Override
    public void onSuccess(Void result) {
        // Runs on the main executor given to Futures.addCallback.
        this.surfaceTexture.release();
    }
}
