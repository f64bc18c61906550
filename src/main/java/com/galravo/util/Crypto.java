/*
 * Each instance builds one key spec and one SecureRandom. Every call makes a new IV and a new
 * Cipher, so calls share no cipher state.
 */
package com.galravo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the statistics that GameHelper sends to the studio's server: AES-128 in CBC mode with
 * PKCS5 padding under the shared key below. The random IV is put in front of the cipher text and
 * the whole is returned as one line of standard Base64, so the server decrypts it with the same key.
 */
public class Crypto {
	// Shared with the studio's server. 16 ASCII bytes, an AES-128 key.
	static final String KEY = "SwWonderland2016";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	public Crypto() {
		key = new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES");
	}

	/**
	 * Returns Base64(iv + AES(data)).
	 */
	public String encryptAsBase64(byte[] data) throws GeneralSecurityException {
		// 16 bytes is the AES block size, which CBC needs as the IV. A fresh IV per call makes
		// equal inputs encrypt to different outputs.
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);

		// Bytes 0-15 are the IV and the rest is cipher text. For example, 20 input bytes pad to
		// 32, which gives 48 bytes and 64 Base64 characters.
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
