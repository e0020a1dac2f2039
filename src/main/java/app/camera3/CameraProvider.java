package app.camera3;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.util.Preconditions;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraProvider {
    /**
     * The single instance is returned by every call; it binds through the process's CameraX provider.
     */
    private static final CameraProvider INSTANCE = new CameraProvider();
    private static ProcessCameraProvider cameraX;

    private CameraProvider() {
    }

    public static ListenableFuture<CameraProvider> getInstanceAsync(Context context) {
        Preconditions.checkNotNull(context);
        // Adapts the future from ProcessCameraProvider.getInstance(context) so that it yields the shared instance once it
        // completes. The completed provider is kept for binding.
        return Futures.transform(ProcessCameraProvider.getInstance(context), cameraX -> provideInstance(cameraX), CameraXExecutors.directExecutor());
    }

    private static CameraProvider provideInstance(ProcessCameraProvider cameraX) {
        CameraProvider.cameraX = cameraX;
        return INSTANCE;
    }

    /**
     * Delegates to the process's CameraX provider, so which instance it is called on makes no difference.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        return cameraX.bindToLifecycle(lifecycleOwner, cameraSelector, useCases);
    }
}
