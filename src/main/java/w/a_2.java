package w;

import android.os.Handler;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class a_2 {
	public static Executor a() {
		return CameraXExecutors.directExecutor();
	}

	public static Executor b() {
		return CameraXExecutors.highPriorityExecutor();
	}

	public static Executor c() {
		return CameraXExecutors.ioExecutor();
	}

	public static ScheduledExecutorService d() {
		return CameraXExecutors.mainThreadExecutor();
	}

	/**
	 * Wraps the handler in a new executor on every call, and nothing is cached here.
	 */
	public static ScheduledExecutorService e(Handler handler) {
		return CameraXExecutors.newHandlerExecutor(handler);
	}
}
