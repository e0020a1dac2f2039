/*
 * Keeps one process-wide SecureStorage, created lazily on first request and shared through a
 * static volatile field. getOrCreateStorage checks the field without a lock, then rechecks it
 * while synchronized on the factory, so only one thread builds the storage. Creation picks
 * PreferenceSecureStorage or KeyStoreCipher, and if the first attempt throws it retries once with
 * the key reset. Registered listeners are told once, in the call that creates the storage.
 */
package app.securestorage;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SecureStorageProvider {

	public static final Companion factory = new Companion(null);

	private static volatile SecureStorage secureStorage;

	private static final List<StorageListener> listeners = new ArrayList<>();

	public interface StorageListener {
		void onStorageReady(SecureStorage secureStorage, Context context);
	}

	public static final SecureStorage getSecureStorage() {
		return secureStorage;
	}

	public static final List<StorageListener> getListeners() {
		return listeners;
	}

	public static final void setSecureStorage(SecureStorage secureStorage) {
		SecureStorageProvider.secureStorage = secureStorage;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final String base64Encode(byte[] input) {
			Intrinsics.checkNotNullParameter(input, "input");
			// Flag 2 is Base64.NO_WRAP, so the result is a single line with no line breaks.
			String encoded = Base64.encodeToString(input, 2);
			Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(input, Base64.NO_WRAP)");
			return encoded;
		}

		public final byte[] base64Decode(String input) {
			Intrinsics.checkNotNullParameter(input, "input");
			// DEFAULT decoding also accepts input with line breaks, so both base64Encode output
			// and wrapped Base64 decode.
			byte[] decoded = Base64.decode(input, Base64.DEFAULT);
			Intrinsics.checkNotNullExpressionValue(decoded, "decode(input, Base64.DEFAULT)");
			return decoded;
		}

		public final SecureStorage getOrCreateStorage(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			SecureStorage current = SecureStorageProvider.getSecureStorage();
			if (current != null) {
				return current;
			}
			SecureStorage storage;
			synchronized (this) {
				storage = SecureStorageProvider.getSecureStorage();
				if (storage == null) {
					try {
						Companion factory = SecureStorageProvider.factory;
						Context appContext = context.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
						// With reset false, the existing key store entry is left in place.
						storage = factory.createStorage(appContext, "PearlKey", "AndroidKeyStore", "security.signing_key", false);
					} catch (Throwable error) {
						Log.e("SecureStorage", "Unable to load current signing keys, creating new ones", error);
						Companion factory = SecureStorageProvider.factory;
						Context appContext = context.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
						// If this retry also throws, the exception leaves getOrCreateStorage with
						// the field still null, so a later call tries again.
						storage = factory.createStorage(appContext, "PearlKey", "AndroidKeyStore", "security.signing_key", true);
					}
					SecureStorageProvider.setSecureStorage(storage);
					Context ctx = context.getApplicationContext();
					// Listeners run inside the lock after the field is set; a listener added after
					// this point is not called by this code.
					for (StorageListener listener : SecureStorageProvider.getListeners()) {
						Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
						listener.onStorageReady(storage, ctx);
					}
				}
			}
			return storage;
		}

		private final SecureStorage createStorage(Context context, String alias, String providerName, String preferenceKey, boolean reset) {
			SecureStorage provider;
			// Reset removes the key store entry before the choice below, so a KeyStoreCipher built
			// afterwards generates a fresh key.
			if (reset) {
				KeyStoreCipher.Companion.deleteKey(alias, providerName);
				PreferenceSecureStorage.Companion.migrate(context, alias, providerName, preferenceKey);
			}
			// Below API 23, or when the default shared preferences already hold preferenceKey,
			// PreferenceSecureStorage is used. Otherwise KeyStoreCipher is used, and its
			// constructor may throw and trigger the reset retry.
			if (Build.VERSION.SDK_INT < 23 || hasStoredPreference(context, preferenceKey)) {
				provider = new PreferenceSecureStorage(context, alias, providerName, preferenceKey);
			} else {
				provider = new KeyStoreCipher(alias, providerName);
			}
			return provider;
		}

		private final boolean hasStoredPreference(Context context, String key) {
			return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
		}
	}
}
