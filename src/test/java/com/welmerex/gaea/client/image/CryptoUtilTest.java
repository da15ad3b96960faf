package com.welmerex.gaea.client.image;

import static org.junit.Assert.assertEquals;

import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	/** The location service's identity string, AES-encrypted and Base64-encoded, opens with the key. */
	@Test
	public void locationInfoEncryptsToWhatTheKeyDecrypts() throws Exception {
		LocationGlobals.subscriberId = "460001234567890";
		LocationGlobals.deviceId = "356938035643809";
		LocationGlobals.appChannel = "ch01";
		LocationGlobals.osName = "android";
		LocationGlobals.osVersion = "15";
		LocationGlobals.deviceModel = "pixel";
		LocationConfig config = new LocationConfig();
		config.ecId = "acme";
		config.userId = "张三";

		String sealed = config.encrypt();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES"));
		String info = new String(cipher.doFinal(AppUtils.decodeBase64(sealed)), "UTF-8");
		assertEquals("460001234567890|356938035643809|acme|张三|ch01|android|15|pixel", info);
	}
}
