package w;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class a_2 {
	public static Executor a() {
		return b_2.a();
	}

	public static Executor b() {
		return d_2.a();
	}

	public static Executor c() {
		return e_2.a();
	}

	public static ScheduledExecutorService d() {
		return f_2.a();
	}

	/**
	 * Wraps the handler in a new c_2 on every call, and nothing is cached here.
	 */
	public static ScheduledExecutorService e(Handler handler) {
		return new c_2(handler);
	}
}
