package com.welmerex.gaea.client.image;

/**
 * The gateway's body transform: each byte is XORed with the 1024-byte key from
 * RsaCrypto.getXorKey. One instance follows one body, so the key position carries on from one
 * chunk to the next, and transforming twice gives the input back.
 */
public class ByteTransformer {

	private int position = 0;

	/**
	 * Transforms the first length bytes of data in place and returns data.
	 */
	public byte[] transform(byte[] data, int length) {
		if (data == null) {
			return null;
		}
		byte[] key = RsaCrypto.getXorKey();
		for (int i = 0; i < length && i < data.length; i++) {
			data[i] = (byte) (data[i] ^ key[position]);
			position = (position + 1) % key.length;
		}
		return data;
	}
}
