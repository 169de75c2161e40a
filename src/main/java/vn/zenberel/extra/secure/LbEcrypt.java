/*
 * Turns text into a hex string and back with AES. encrypt takes the UTF-8 bytes, encrypts them and
 * writes each byte as two lowercase hex digits; decrypt reverses each step with the same fixed
 * key.
 */
package vn.zenberel.extra.secure;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request/reply encoding shared by the app and its servers: AES (ECB, PKCS5 padding) over
 * UTF-8 text, written as lowercase hex so that it can be appended to a URL as it is.
 */
public class LbEcrypt {

	/**
	 * 16 bytes, so AES runs with a 128-bit key.
	 */
	private static final byte[] KEY = "zb24-lesson-key!".getBytes(StandardCharsets.UTF_8);

	public String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// PKCS5 padding rounds up to whole 16-byte blocks: 3 bytes of text give 16 bytes (32
			// hex digits), and 16 bytes give 32 (64 digits).
			byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(data.length * 2);
			for (byte b : data)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws an unchecked exception when the text is not hex made with this key.
	 */
	public static String decrypt(String cipherText) {
		try {
			String hex = cipherText.trim();
			// Two hex digits make one byte; the integer division leaves out an odd trailing digit.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
