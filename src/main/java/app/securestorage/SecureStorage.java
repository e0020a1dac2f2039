/*
 * Declares the byte-level and file-level encryption operations that the storage singleton exposes;
 * in BaseSecureStorage the file operations are built on encrypt and decrypt.
 */
package app.securestorage;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface SecureStorage {
	/**
	 * In KeyStoreCipher, empty input comes back unchanged, and any other input must be ciphertext
	 * made with the same key.
	 */
	byte[] decrypt(byte[] secret)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	byte[] encrypt(byte[] secret)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * In BaseSecureStorage, this encrypts src into dst and returns whether src was then deleted.
	 */
	boolean migrate(File src, File dst)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * In BaseSecureStorage, this reads the whole file and returns its decrypted content.
	 */
	byte[] readDecrypted(File file)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/** Writes an encrypted copy of the plain file src to dst. */
	boolean copyFile(File src, File dst)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * In BaseSecureStorage, this returns the ciphertext that was written to the file.
	 */
	byte[] writeEncrypted(File file, byte[] content)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
