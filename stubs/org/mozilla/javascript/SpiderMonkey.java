/* Plain stand-in for the native key holder org.mozilla.javascript.SpiderMonkey; it holds no key. */
package org.mozilla.javascript;

/**
 * The native key holder. The stand-in loads no library and holds no key: Init does nothing and
 * the key getters return "", so RsaCrypto's encryption fails and its token is empty.
 */
public class SpiderMonkey {

	public static final SpiderMonkey gInstance = new SpiderMonkey();

	public void Init() {
	}

	public String getNativeRsaModulus(int a, int b) {
		return "";
	}

	public String getNativeRsaPublicKey(int a, int b) {
		return "";
	}
}
