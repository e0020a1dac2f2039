/*
 * Retries failed Retrofit calls by re-enqueuing a clone of the call with this same callback until
 * maxRetries failures have been retried, optionally after an exponential backoff posted on an
 * Android Handler. After that the final error goes to onRetriesExhausted. Because one instance
 * handles every clone, retryCount accumulates across attempts. The companion offers a blocking
 * executeWithRetry that sleeps between attempts and also retries unsuccessful responses.
 */
package app.backend;

import android.os.Handler;

import app.model.Logger;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetryCallback<T>
	implements Callback<T>
{
	public static final Companion companion = new Companion(null);

	private final int maxRetries;
	private final boolean useDelay;
	private final Logger logger;
	private int retryCount;

	public RetryCallback(int maxRetries, boolean useDelay, Logger logger)
	{
		Intrinsics.checkNotNullParameter(logger, "logger");
		this.maxRetries = maxRetries;
		this.useDelay = useDelay;
		this.logger = logger;
	}

	// Uses the default value for every argument whose bit is set in mask.
	public RetryCallback(int maxRetries, boolean useDelay, Logger logger, int mask, DefaultConstructorMarker marker)
	{
		// Mask 3, as ServerRegistration passes, gives maxRetries 5 and useDelay true whatever
		// values precede it, while the logger argument is kept.
		this((mask & 1) != 0 ? 5 : maxRetries, (mask & 2) != 0 ? true : useDelay, (mask & 4) != 0 ? Logger.companion.getSecondaryLogger() : logger);
	}

	@Override
	public void onFailure(Call<T> call, Throwable t)
	{
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(t, "t");
		// retry holds the count before this failure: with maxRetries 5, failures one to five are
		// retried and the sixth goes to onRetriesExhausted.
		int retry = retryCount++;
		if (retry < maxRetries) {
			if (useDelay) {
				// Uses the already incremented count, so successive retries wait 300, 600, 1200,
				// 2400 ms and so on.
				long delay = RetryCallback.Companion.backoffDelay(companion, retryCount);
				logger.warn("Request failed, retrying after " + delay + " ms, " + retryCount + " of " + maxRetries + " (" + t.getMessage() + ")!");
				// new Handler() binds to the calling thread's Looper, so onFailure has to arrive
				// on a Looper thread.
				new Handler().postDelayed(() -> retryCall(this, call), delay);
			}
			else {
				logger.warn("Request failed, retrying " + retryCount + " of " + maxRetries + " (" + t.getMessage() + ")!");
				retryRequest(call);
			}
		} else {
			onRetriesExhausted(call, t);
		}
	}

	public abstract void onRetriesExhausted(Call<T> call, Throwable t);

	private void retryRequest(Call<T> call)
	{
		// A Retrofit call runs only once, so each retry enqueues a fresh clone.
		Call<T> clone = call.clone();
		clone.enqueue(this);
	}

	private static final void retryCall(RetryCallback this$0, Call $call)
	{
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		Intrinsics.checkNotNullParameter($call, "$call");
		this$0.retryRequest($call);
	}

	public static final class Companion {
		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public static final long backoffDelay(Companion companion, int i) {
			return companion.computeBackoff(i);
		}

		private long computeBackoff(int retryCount)
		{
			// The exponent is clamped at zero, so counts 0 and 1 both give 300 ms and 4 gives 2400
			// ms.
			return (long) (300 * Math.pow(2.0, Math.max(0.0, retryCount - 1.0)));
		}

		public <S> Response<S> executeWithRetry(Call<S> call, int maxRetries, Logger logger)
			throws IOException, InterruptedException
		{
			Intrinsics.checkNotNullParameter(call, "call");
			Intrinsics.checkNotNullParameter(logger, "logger");

			Call<S> current = call;
			int attempt = 0;
			while (true) {
				try {
					Response<S> response = current.execute();
					if (response.isSuccessful()) {
						Intrinsics.checkNotNullExpressionValue(response, "response");
						return response;
					}

					// An unsuccessful response counts as a failed attempt. Once retries are used
					// up it is returned, not thrown, so with maxRetries 0 the first response comes
					// back as is.
					attempt++;
					if (attempt > maxRetries) {
						Intrinsics.checkNotNullExpressionValue(response, "response");
						return response;
					}

					long delay = computeBackoff(attempt);
					logger.warn(
						"Request failed, retrying after "
							+ delay
							+ " ms, " + attempt
							+ " of " + maxRetries
							+ " (" + response.errorBody() + ")!"
					);
					Thread.sleep(delay);
					Call<S> cloned = current.clone();
					Intrinsics.checkNotNullExpressionValue(cloned, "current.clone()");
					current = cloned;
				}
				catch (IOException ex) {
					attempt++;
					// For I/O errors the last exception is rethrown when retries run out.
					if (attempt > maxRetries) {
						throw ex;
					}

					long delay = computeBackoff(attempt);
					logger.warn("Request failed, retrying after " + delay + " ms, " + attempt + " of " + maxRetries + " (" + ex + ")!");
					Thread.sleep(delay);
					Call<S> cloned = current.clone();
					Intrinsics.checkNotNullExpressionValue(cloned, "current.clone()");
					current = cloned;
				}
			}
		}

		/**
		 * Bit 2 substitutes 5 retries and bit 4 the secondary logger; ServerRegistration passes
		 * mask 2, turning its 0 into 5.
		 */
		public static Response execute(Companion companion, Call call, int maxRetries, Logger logger, int mask, Object obj) throws IOException, InterruptedException {
			if((mask & 2) != 0) {
				maxRetries = 5;
			}
			if((mask & 4) != 0) {
				logger = Logger.companion.getSecondaryLogger();
			}
			return companion.executeWithRetry(call, maxRetries, logger);
		}
	}
}
