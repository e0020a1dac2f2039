package app.camera3;

import android.content.Context;

import androidx.camera.core.a0_2;
import androidx.camera.core.k_2;
import androidx.camera.core.q_2;
import androidx.camera.core.r1_2;
import androidx.lifecycle.n_2;

import b6.a_2;

import t0.h_2;

import x.f_2;

public final class CameraProvider {
    /**
     * The single instance is returned by every call. It holds no state of its own.
     */
    private static final CameraProvider INSTANCE = new CameraProvider();

    private CameraProvider() {
    }

    public static a_2<CameraProvider> getInstanceAsync(Context context) {
        h_2.g(context);
        // Adapts the future from a0_2.w(context) so that it yields the shared instance once it
        // completes. The completed value itself is dropped.
        return f_2.o(a0_2.w(context), cameraX -> provideInstance(cameraX), w.a_2.a());
    }

    private static CameraProvider provideInstance(a0_2 cameraX) {
        return INSTANCE;
    }

    /**
     * Delegates statically, so which instance it is called on makes no difference.
     */
    public k_2 bindToLifecycle(n_2 lifecycleOwner, q_2 cameraSelector, r1_2... useCases) {
        return a0_2.k(lifecycleOwner, cameraSelector, useCases);
    }
}
