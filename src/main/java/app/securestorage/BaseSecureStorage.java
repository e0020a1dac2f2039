/*
 * Implements the file-level SecureStorage operations on top of the subclass's encrypt and decrypt,
 * reading and writing whole files as byte arrays in memory. Subclasses supply only the byte
 * transforms, and every method here goes through one of them.
 */
package app.securestorage;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class BaseSecureStorage implements SecureStorage {
	@Override
	public boolean migrate(File src, File dst) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Intrinsics.checkNotNullParameter(src, "src");
		Intrinsics.checkNotNullParameter(dst, "dst");
		// src is deleted only after dst is written, so if encryption or the write throws, the
		// plaintext source stays; the result is the outcome of delete alone.
		byte[] input = FilesKt.readBytes(src);
		FilesKt.writeBytes(dst, encrypt(input));
		return src.delete();
	}

	@Override
	public boolean copyFile(File src, File dst) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Unlike migrate, the source is kept, and the result is true whenever no exception is
		// thrown.
		writeEncrypted(dst, FilesKt.readBytes(src));
		return true;
	}

	@Override
	public byte[] writeEncrypted(File src, byte[] content) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Intrinsics.checkNotNullParameter(src, "src");
		Intrinsics.checkNotNullParameter(content, "content");
		byte[] encrypted = encrypt(content);
		FilesKt.writeBytes(src, encrypted);
		// Returns the same ciphertext that was written, so callers can use it without reading the
		// file back.
		return encrypted;
	}

	@Override
	public byte[] readDecrypted(File src) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Intrinsics.checkNotNullParameter(src, "src");
		return decrypt(FilesKt.readBytes(src));
	}
}
