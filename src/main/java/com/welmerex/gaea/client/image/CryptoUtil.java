package com.welmerex.gaea.client.image;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper for the location upload info.
 */
public class CryptoUtil {

	/**
	 * Encrypts data with AES in ECB mode and PKCS5 padding; the key must be 16, 24 or 32 bytes.
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
