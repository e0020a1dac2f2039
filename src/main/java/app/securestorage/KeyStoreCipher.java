/*
 * Encrypts and decrypts byte arrays with an AES key held in a platform key store under a given
 * alias, using CBC with PKCS7 padding and one IV shared by all instances. The constructor loads
 * the key for the alias or generates it, and fails with KeyException when neither is possible.
 * encrypt and decrypt forward through the static Companion bridges to private routines that stream
 * the input through a Cipher in 1024-byte chunks. Because the IV is fixed, the ciphertext carries
 * no IV and decryption needs only the key.
 */
package app.securestorage;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public final class KeyStoreCipher extends BaseSecureStorage {

	public static final Companion Companion = new Companion(null);

	private static final IvParameterSpec ivSpec;

	private final String alias;

	private final String providerName;

	private final Key key;

	public KeyStoreCipher(String alias, String providerName) {
		Intrinsics.checkNotNullParameter(alias, "alias");
		Intrinsics.checkNotNullParameter(providerName, "providerName");
		try {
			this.alias = alias;
			this.providerName = providerName;
			Key keyFor = Companion.keyFor(Companion, providerName, alias);
			// keyFor returns null only below API 23 when the alias is not already stored, since
			// key generation is skipped there.
			if (keyFor == null) {
				Log.e("SecurityKeyStorage23", "Unable to create security keys");
				throw new KeyException("Unable to create security keys");
			}
			this.key = keyFor;
		} catch (Throwable t) {
			// Rethrows the KeyException above and any key-store failure from keyFor unchanged,
			// even though the constructor declares no checked exceptions.
			throw sneakyThrow(t);
		}
	}

	public static final IvParameterSpec getIvSpec() {
		return ivSpec;
	}

	@Override
	public byte[] encrypt(byte[] input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Intrinsics.checkNotNullParameter(input, "input");
		return Companion.encryptWith(Companion, input, this.key);
	}

	@Override
	public byte[] decrypt(byte[] input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Intrinsics.checkNotNullParameter(input, "input");
		return Companion.decryptWith(Companion, input, this.key);
	}

	// Fixed IV taken from the first 16 bytes of a constant string
	static {
		byte[] key = ("AES/$Mode/" + "$PearlPadding").getBytes(StandardCharsets.UTF_8);
		Intrinsics.checkNotNullExpressionValue(key, "(this as java.lang.String).getBytes(charset)");
		// copyOf cuts the bytes to 16, the AES block size that CBC needs for its IV, and would pad
		// with zeros if the string were shorter.
		byte[] ivBytes = Arrays.copyOf(key, 16);
		ivSpec = new IvParameterSpec(ivBytes);
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static final class Companion {

		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * These static bridges take the companion explicitly and forward to its private methods,
		 * giving the outer class access to them.
		 */
		public static final Key keyFor(Companion companion, String provider, String alias) {
			return companion.loadOrCreateKey(provider, alias);
		}

		public static final byte[] decryptWith(Companion companion, byte[] input, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			return companion.decryptBytes(input, key);
		}

		public static final byte[] encryptWith(Companion companion, byte[] secret, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			return companion.encryptBytes(secret, key);
		}

		private final Key loadOrCreateKey(String provider, String alias) {
			try {
				KeyStore keyStore = KeyStore.getInstance(provider);
				// Loading with a null parameter initialises the key store before aliases can be
				// queried.
				keyStore.load(null);
				if (keyStore.containsAlias(alias)) {
					return keyStore.getKey(alias, null);
				}
				if (Build.VERSION.SDK_INT >= 23) {
					KeyGenerator instance = KeyGenerator.getInstance("AES", provider);
					// Purposes 3 combine encrypt and decrypt. Randomized encryption must be off,
					// or the key store would refuse the caller-supplied fixed IV when encrypting.
					KeyGenParameterSpec build = new KeyGenParameterSpec.Builder(alias, 3).setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding").setRandomizedEncryptionRequired(false).build();
					Intrinsics.checkNotNullExpressionValue(build, "Builder(alias, KeyProper\u2026                 .build()");
					instance.init(build);
					instance.generateKey();
					// The generated key is read back from the store rather than taken from
					// generateKey, so the same lookup serves both paths.
					return keyStore.getKey(alias, null);
				}
				return null;
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}

		private final byte[] decryptBytes(byte[] secret, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			// Empty input is returned as the same array without touching the cipher, so an empty
			// plaintext stores as an empty file and reads back empty.
			if (secret.length == 0) {
				return secret;
			}
			try {
				Log.i("SecurityKeyStorage23", "Started decryption (" + secret.length + ')');
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				// Mode 2 is Cipher.DECRYPT_MODE; decryption must use the same key and fixed IV as
				// encryption.
				cipher.init(2, key, defaultIvSpec());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int blockSize = 1024;
				int offset = 0;
				// Feeds 1024-byte slices to update and the rest to doFinal. For 2500 bytes,
				// offsets 0 and 1024 go through update, then 2048 + 1024 >= 2500 sends the last
				// 452 bytes to doFinal; a 1024-byte input goes straight to doFinal.
				while (true) {
					if (offset >= secret.length) {
						break;
					}
					if (offset + blockSize >= secret.length) {
						outputStream.write(cipher.doFinal(secret, offset, secret.length - offset));
						break;
					}
					outputStream.write(cipher.update(secret, offset, blockSize));
					offset += blockSize;
				}
				byte[] decrypted = outputStream.toByteArray();
				Intrinsics.checkNotNullExpressionValue(decrypted, "o.toByteArray()");
				return decrypted;
			} finally {
				// This is logged in finally, so the message appears whether decryption succeeds or
				// throws, for example a BadPaddingException on a wrong key or corrupt data.
				Log.i("SecurityKeyStorage23", "Finished decryption");
			}
		}

		private final byte[] encryptBytes(byte[] secret, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			if (secret.length == 0) {
				return secret;
			}
			try {
				Log.i("SecurityKeyStorage23", "Started encryption (" + secret.length + ')');
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				// Mode 1 is Cipher.ENCRYPT_MODE. With PKCS7 the output grows to the next multiple
				// of 16 by adding 1 to 16 bytes, so 2500 plaintext bytes give 2512.
				cipher.init(1, key, defaultIvSpec());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int blockSize = 1024;
				int offset = 0;
				while (true) {
					if (offset >= secret.length) {
						break;
					}
					if (offset + blockSize >= secret.length) {
						outputStream.write(cipher.doFinal(secret, offset, secret.length - offset));
						break;
					}
					outputStream.write(cipher.update(secret, offset, blockSize));
					offset += blockSize;
				}
				byte[] encrypted = outputStream.toByteArray();
				Intrinsics.checkNotNullExpressionValue(encrypted, "o.toByteArray()");
				return encrypted;
			} finally {
				Log.i("SecurityKeyStorage23", "Finished encryption");
			}
		}

		private final IvParameterSpec defaultIvSpec() {
			return KeyStoreCipher.getIvSpec();
		}

		public final void deleteKey(String alias, String provider) {
			try {
				Intrinsics.checkNotNullParameter(alias, "alias");
				Intrinsics.checkNotNullParameter(provider, "providerName");
				KeyStore keyStore;
				try {
					keyStore = KeyStore.getInstance(provider);
				} catch (java.security.KeyStoreException noKeyStore) {
					// Without the key store there is no key to delete, and the preference fallback must still start.
					return;
				}
				keyStore.load(null);
				// A missing alias is not an error: the entry is deleted only when it exists, and
				// any other failure is rethrown unchanged.
				if (keyStore.containsAlias(alias)) {
					keyStore.deleteEntry(alias);
				}
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}
}
