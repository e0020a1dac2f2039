/*
 * Registers with a backend over Retrofit and keeps the returned credentials in memory, after which
 * isRegistered is true and register only replays them. Each register call without credentials
 * builds a fresh Retrofit client. It then either enqueues the request with a RetryCallback or
 * blocks on the companion's executeWithRetry. Both paths end in handleSuccess or handleFailure,
 * which notify the optional listener. Companion factories choose production, staging or a server
 * set in the settings, and preload any credentials stored under that server's key.
 */
package app.backend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.exception.ResponseReadException;
import app.exception.ServerErrorException;

import app.model.AppSettings;

import app.model.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ServerRegistration
	implements Registration
{
	public static final Companion companion = new Companion(null);

	private final String baseUrl;
	/**
	 * Key written into newly received credentials; unlike the URL it is not null-checked.
	 */
	private final String serviceKey;
	private final Logger logger;
	/**
	 * Null until a registration succeeds, unless credentials were passed in; non-null is what
	 * makes isRegistered true.
	 */
	private ServerCredentials access;

	public ServerRegistration(String registrationUrl, String serviceKey, ServerCredentials c, Logger logger)
	{
		Intrinsics.checkNotNullParameter(registrationUrl, "registrationUrl");
		Intrinsics.checkNotNullParameter(logger, "logger");
		this.baseUrl = registrationUrl;
		this.serviceKey = serviceKey;
		this.logger = logger;
		this.access = c;
	}

	public ServerCredentials getAccess() {
		return access;
	}

	public boolean isRegistered() {
		return getAccess() != null;
	}

	public void register(RegistrationListener listener, boolean async)
		throws InterruptedException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
	{
		ServerCredentials registered = getAccess();
		// A repeated register call does no network work; a non-null listener still receives the
		// cached credentials.
		if (registered != null) {
			logger.warn("Already registered");
			if (listener != null) {
				listener.onSuccess(registered);
			}
			return;
		}

		Retrofit retrofitInstance = Companion.buildRequestFor(companion, baseUrl);
		RegistrationApi api = retrofitInstance.create(RegistrationApi.class);
		Call<ServerCredentials> call = api.register();

		if (async) {
			Logger callbackLogger = logger;
			// Mask 3 replaces the 0 and false given here with the defaults, so this path retries
			// up to five times with 300 to 4800 ms backoff; the logger is kept.
			Callback<ServerCredentials> maybe = new RetryCallback<ServerCredentials>(0, false, (Logger)callbackLogger, 3, null) {
				@Override
				public void onResponse(Call<ServerCredentials> call, Response<ServerCredentials> response) {
					Intrinsics.checkNotNullParameter(call, "call");
					Intrinsics.checkNotNullParameter(response, "response");
					// Non-2xx responses are fed into onFailure so they take the same retry path as
					// network errors, carrying the HTTP status message.
					if (!response.isSuccessful()) {
						onFailure(call, new ServerErrorException(response.message()));
					}
					else {
						forwardSuccess(ServerRegistration.this, listener, response);
					}

				}

				@Override
				public void onRetriesExhausted(Call<ServerCredentials> call, Throwable t) {
					Intrinsics.checkNotNullParameter(call, "call");
					Intrinsics.checkNotNullParameter(t, "t");
					forwardFailure(ServerRegistration.this, listener, t);
				}
			};
			call.enqueue(maybe);
		} else {
			try {
				// Mask 2 turns the 0 into five retries. The blocking call returns the last
				// response, successful or not, or throws the last IOException.
				Response<ServerCredentials> response0 = RetryCallback.Companion.execute(
					RetryCallback.companion,
					call, 0,
					logger,
					2, null
				);
				if (response0.isSuccessful()) {
					handleSuccess(listener, response0);
				}
				else {
					// The error body text becomes the message; it is null without a body, or a
					// placeholder if reading fails.
					handleFailure(listener, new ServerErrorException(companion.readErrorBody(response0.errorBody())));
				}
			}
			catch (IOException | RuntimeException ioex) {
				handleFailure(listener, ioex);
			}
		}
	}

	private final void handleSuccess(RegistrationListener listener, Response<ServerCredentials> response)
	{
		logger.warn("Registration completed");
		// A successful response may still carry no body, as with a 204, and that is reported as
		// ResponseReadException.
		ServerCredentials registered = response.body();
		if (registered != null) {
			// Kept under the service key this registration reads them back with on the next start.
			registered = new ServerCredentials(serviceKey, registered.getUser(), registered.getPassword());
			access = registered;
			logger.warn("User: " + registered.getUser());
			logger.warn("Password: <hidden>");
			logger.warn("Service: " + registered.getServiceUrl());
			if (listener != null) {
				listener.onSuccess(registered);
			}
		} else {
			logger.debug("Unable to read response from server!");
			if (listener != null) {
				// On a successful Retrofit response errorBody is null, so this exception's message
				// is null.
				listener.onError(new ResponseReadException(companion.readErrorBody(response.errorBody())));
			}
		}
	}

	private final void handleFailure(RegistrationListener listener, Throwable throwable)
	{
		logger.debug("Registration failed (" + throwable.getClass().getSimpleName() + "): " + throwable.getMessage());
		if (listener != null) {
			listener.onError(throwable);
		}
	}

	public static final class Companion {
		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public static Retrofit buildRequestFor(Companion companion0, String registrationUrl)
			throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
			return companion0.buildRequest(registrationUrl);
		}

		private final Retrofit buildRequest(String registrationUrl)
			throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
		{
			Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.create();
			HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

			// BASIC logs only request and response lines, not headers or bodies.
			logging.setLevel(Level.BASIC);
			okhttp3.OkHttpClient.Builder builder = (new OkHttpClient.Builder()).addInterceptor((Interceptor)logging);
			Retrofit retrofit = (new Retrofit.Builder())
				.baseUrl(registrationUrl)
				.addConverterFactory(
					(Converter.Factory)GsonConverterFactory.create(gson)
				).client(builder.build())
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.build();
			Intrinsics.checkNotNullExpressionValue(retrofit, "Builder()\n              \u2026                 .build()");

			return retrofit;
		}

		public static ServerRegistration createProductionDefault(Companion companion, Context context, Logger logger, int mask, Object obj) {
			// Bit 2 swaps in the secondary logger; the context is always taken as given.
			if((mask & 2) != 0) {
				logger = Logger.companion.getSecondaryLogger();
			}
			return companion.createProduction(context, logger);
		}

		public final ServerRegistration createProduction(Context context, Logger logger) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(logger, "logger");
			String local = AppSettings.Companion.getInstance(context).getServerBaseUrl();
			if (local != null) {
				// The settings base URL with "backend/" appended becomes both the endpoint and the
				// credential key, taking precedence over the environment defaults.
				return createLocal(context, local + "backend/", logger);
			}
			// A null result from the store leaves the instance unregistered until register
			// succeeds.
			return createProductionFor(
				CredentialStore.Companion.getCredentials(context, "evvazo_production/backend"),
				logger
			);
		}

		public final ServerRegistration createProductionFor(ServerCredentials c, Logger logger) {
			Intrinsics.checkNotNullParameter(logger, "logger");
			return new ServerRegistration(
				"https://api.service.example/backend/",
				"evvazo_production/backend",
				c,
				logger
			);
		}

		public static ServerRegistration createStagingDefault(Companion companion, Context context, Logger logger, int mask, Object obj) {
			if((mask & 2) != 0) {
				logger = Logger.companion.getSecondaryLogger();
			}
			return companion.createStaging(context, logger);
		}

		public final ServerRegistration createStaging(Context context, Logger logger) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(logger, "logger");
			String local = AppSettings.Companion.getInstance(context).getServerBaseUrl();
			if (local != null) {
				return createLocal(context, local + "backend/", logger);
			}
			// Same lookup as production, under the staging key.
			return createStagingFor(
				CredentialStore.Companion.getCredentials(context, "evvazo_staging/backend"),
				logger
			);
		}

		public final ServerRegistration createStagingFor(ServerCredentials c, Logger logger) {
			Intrinsics.checkNotNullParameter(logger, "logger");
			return new ServerRegistration(
				"https://api-staging.service.example/backend/",
				"evvazo_staging/backend",
				c,
				logger
			);
		}

		/**
		 * Registration at a server set in the settings; its credentials are kept under its URL.
		 */
		private ServerRegistration createLocal(Context context, String registrationUrl, Logger logger) {
			return new ServerRegistration(registrationUrl, registrationUrl,
				CredentialStore.Companion.getCredentials(context, registrationUrl), logger);
		}

		public final String readErrorBody(ResponseBody errorBody) {
			String str = "-- Unable to read response --";

			try {
				// Returns null for a missing body; string() consumes the body, so it can be read
				// only once.
				return (errorBody == null) ? null : errorBody.string();
			}
			catch (Throwable th) {
				return str;
			}
		}
	}

	/**
	 * Lets the anonymous callback reach the private handlers of the enclosing instance.
	 */
	public static final void forwardSuccess(ServerRegistration this$0, RegistrationListener $listener, Response response) {
		this$0.handleSuccess($listener, response);
	}

	public static final void forwardFailure(ServerRegistration this$0, RegistrationListener $listener, Throwable t) {
		this$0.handleFailure($listener, t);
	}
}
