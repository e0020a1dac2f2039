/*
 * Builds a CameraX configuration backed by Camera2. createClient hands three providers to
 * CameraXConfig.Builder, and CameraX later calls each one with its own arguments to make the
 * camera factory, the device surface manager and the use case config factory. The two private
 * methods serve as two of those providers through method references, so none of these objects is
 * built until CameraX uses the config.
 */
package app.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.Camera2CameraFactory;
import androidx.camera.camera2.internal.Camera2DeviceSurfaceManager;
import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory;
import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.UseCaseConfigFactory;

import java.util.Set;

public final class ServiceFactory {

    @NonNull
    public static CameraXConfig createClient() {
        // Camera2CameraFactory's constructor fits the provider's shape, so a constructor reference
        // stands in for a lambda.
        CameraFactory.Provider callAdapterFactory = Camera2CameraFactory::new;
        CameraDeviceSurfaceManager.Provider interceptorFactory = ServiceFactory::createSurfaceManager;
        UseCaseConfigFactory.Provider converterFactory = ServiceFactory::createConverterFactory;
        // Each call builds and returns a new config; nothing is cached here.
        return new CameraXConfig.Builder()
                .setCameraFactoryProvider(callAdapterFactory)
                .setDeviceSurfaceManagerProvider(interceptorFactory)
                .setUseCaseConfigFactoryProvider(converterFactory)
                .build();
    }

    // CameraX 1.5 has one Camera2 factory for the configs of every use case (the per-config
    // providers of the 1.0 line are gone).
    @NonNull
    private static UseCaseConfigFactory createConverterFactory(@NonNull Context context) {
        return new Camera2UseCaseConfigFactory(context);
    }

    // The surface manager's constructor throws CameraUnavailableException, which the provider
    // reports as an InitializationException.
    @NonNull
    private static CameraDeviceSurfaceManager createSurfaceManager(@NonNull Context context, Object cameraManager, Set<String> availableCameraIds) throws InitializationException {
        try {
            // context, cameraManager and availableCameraIds are passed through unchanged from
            // whatever CameraX supplies to the provider.
            return new Camera2DeviceSurfaceManager(context, cameraManager, availableCameraIds);
        } catch (CameraUnavailableException e) {
            throw new InitializationException(e);
        }
    }
}
