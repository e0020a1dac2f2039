/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding under one key. The key is read from
 * the default shared preferences, or generated at 256 bits and stored there when absent. The
 * constructor resolves the key once through the companion, and encrypt and decrypt both use it.
 * migrate runs the same load-or-create step without building an instance. encrypt returns the IV
 * followed by the cipher body, which is the layout decrypt splits apart.
 */
package app.securestorage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fallback storage for devices without a usable AndroidKeyStore: the AES key is kept,
 * base64-encoded, in the default preferences under the given key. Each ciphertext starts with its
 * random 16-byte IV.
 */
public final class PreferenceSecureStorage extends BaseSecureStorage {
    public static final Companion Companion = new Companion();

    /**
     * Fixed for the life of the instance; changing the stored preference later does not change it.
     */
    private final SecretKey key;

    public PreferenceSecureStorage(Context context, String alias, String providerName, String preferenceKey) {
        this.key = Companion.loadOrCreateKey(context, preferenceKey);
    }

    @Override
    public byte[] encrypt(byte[] secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // A fresh random IV on each call, so encrypting the same input twice gives different
        // output.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(secret);
        // copyOf zero-fills the tail after the IV, and the body then overwrites it. For example, a
        // 20-byte secret pads to a 32-byte body, giving 16 + 32 = 48 bytes.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are read back as the IV. Input shorter than 16 bytes throws here.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(secret, 0, 16));
        // Only the bytes after the IV are deciphered. A different key or changed bytes usually end
        // in BadPaddingException.
        return cipher.doFinal(secret, 16, secret.length - 16);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Makes sure a preference key exists, so that the provider picks this storage from now on.
         */
        public final void migrate(Context context, String alias, String providerName, String preferenceKey) {
            loadOrCreateKey(context, preferenceKey);
        }

        private SecretKey loadOrCreateKey(Context context, String preferenceKey) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String stored = prefs.getString(preferenceKey, null);
            // A stored value is reused, so every instance and migrate call with the same
            // preference key shares one key.
            if (stored != null) {
                return new SecretKeySpec(SecureStorageProvider.factory.base64Decode(stored), "AES");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                SecretKey created = generator.generateKey();
                // commit() writes synchronously, so the key is persisted before it is returned and
                // used.
                prefs.edit().putString(preferenceKey, SecureStorageProvider.factory.base64Encode(created.getEncoded())).commit();
                return created;
            } catch (GeneralSecurityException e) {
                // Wraps the checked exception, so the constructor and migrate need not declare it.
                throw new IllegalStateException("AES is not available", e);
            }
        }
    }
}
