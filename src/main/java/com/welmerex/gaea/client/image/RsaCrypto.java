/*
 * Builds RSA-encrypted timestamp tokens and a derived XOR key, with all state held in static
 * fields. initNonce runs its body only while nonce is null: it initializes the native engine,
 * reads the modulus and exponent strings from it and makes a ten-digit random nonce. encrypt
 * builds the public key and cipher from those strings on first use, so initNonce must have run
 * before it; the token and XOR key methods both call initNonce first.
 */
package com.welmerex.gaea.client.image;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.mozilla.javascript.SpiderMonkey;

/**
 * 说明：rsa加密功能 完成对byte[]的rsa加密
 */
public class RsaCrypto {

    public static byte[] nonce = null;
    public static byte[] xorKey = null;
    public static String rsaModulus = "";
    public static String rsaExponent = "";
    static PublicKey publicKey;
    static Cipher cipher = null;

    /**
     * Parses both strings as decimal integers (BigInteger throws NumberFormatException otherwise)
     * and turns them into an RSA public key through KeyFactory.
     */
    public static PublicKey buildPublicKey(String modulesStr, String exponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        BigInteger m = new BigInteger(modulesStr);
        BigInteger e = new BigInteger(exponent);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
        KeyFactory keyfactory = KeyFactory.getInstance("RSA");
        return keyfactory.generatePublic(keySpec);
    }

    /**
     * 初始化nonce随机数
     */
    public static void initNonce() {
    	 // The null check guards the whole block, so the native engine is initialized and the key
    	 // strings fetched only on the first call.
    	 if (nonce == null) { 
    		SpiderMonkey.gInstance.Init();
    		rsaModulus = SpiderMonkey.gInstance.getNativeRsaModulus(0, 0);
    		rsaExponent = SpiderMonkey.gInstance.getNativeRsaPublicKey(0, 0);
             StringBuffer sb = new StringBuffer();
             Random random = new SecureRandom();
             for(int i=0;i<10;i++) {
             	// nextInt(9) yields digits 0 to 8, so the nonce is ten ASCII digits, for example
             	// "3804127765", giving ten bytes.
             	sb.append(random.nextInt(9));
             }
             nonce = sb.toString().getBytes();
         }
 
    }

    /**
     * 对源数据byte[]进行rsa加密
     *
     * @param byteToEncrypt
     * @return 加密后的byte[]
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static byte[] encrypt(byte[] byteToEncrypt)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The cipher is created and bound to the key once; changes to rsaModulus or rsaExponent
        // after the first encryption have no effect.
        if (cipher == null) {
            cipher = Cipher.getInstance("RSA");
            publicKey = buildPublicKey(rsaModulus, rsaExponent);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        }
        // A single doFinal call encrypts one RSA block, so the input must fit within the key size.
        return cipher.doFinal(byteToEncrypt);
    }

    /**
     * 生成加密后的nonce随机数即RSAToken
     */
    public static String encryptedTimestampToken()  {
        // Must come first so the nonce and key strings exist before encrypt builds its key.
        initNonce();
        long timestampMillis = System.currentTimeMillis();
        String nounceValue = new String(nonce);
        // With nonce "3804127765" the plain token is type=1|value=3804127765|timestamp= followed
        // by the current epoch milliseconds.
        String token = "type=1|value=" + nounceValue + "|timestamp="
                + timestampMillis;
        byte[] tokenbyte = token.getBytes();
        String encryptedBase64Token = "";
        try {
        	encryptedBase64Token = AppUtils.encodeBase64(encrypt(tokenbyte));
		} catch (Exception e) {
			// 加密失败时返回空串
		}
  
        return encryptedBase64Token;
    }

    /**
     * 获取用来异或的byte[]，只生成一次
     *
     * @return
     */
    public static byte[] getXorKey() {
        // Runs before the null check because the key mixes in the nonce.
        initNonce();
        if (xorKey == null) {
            byte[] tmpXorKey="DJSTUSKFL\u5c3d\u673a\u5730jdfju\u5f55\u7684\u53d1005&*\u5efa\u7684\u95f4\u966a\u62cd\u54e6\u51c0\u523b^&%&$#%\u673a\u7684igz\u623f\u5c31\u5f00$#^&JKKYdf\u6253\u5e72jIHKJH:{QO{W\u5230:<GUD(S&*($U\u5730\u53c2\u5728GJDFUD(FJKLY*(YIUH&*%&\u53d1\u7684\u98df^R%^$@#@!#*&(*)_)_)++JLsfjdsnc,xnvdhfs9721 \u54e6\u5f00djfh892ye12\u8003\u73b0\u5728\u51fa\u73b037194721\u662f\u54261\u7597\u65b9\u4f60v.z93721\u519c\u6751\u796dvcowu\u6d12\u4e0b\u8f7d\u54179u12fjsda\u4efd\u989d\u8fdb\u6765kfhsdajfh\u53d1,m\uff1b\u54e6\u966a\u3010 \u54e629838 14\u53d1\u62cd\u6444\u5730\u770bvdvlm\uff0c\u5728\u65b0!$^%&\u51fa\u73b0\u4e0d\u652f\u4e48\u4ecevxzx\u73b0\u573avxcv\u4e0bvhxcjvxcv\u51fa\u73b0vhcxvcxhv\u6301\u4e2d\u897f\u90e8\u51fa\u73b0\u600ejxchxcvxv\u73b0\u573avhjkqhe182190 \u653e\u58f0\u5927\u54ed\u81ea\u884c\u8f66sadnessxzv\u5373\u4f7f\u5bf9\u65b9\u5927\u5e45\u5ea6cnucvnc\u843d\u5b9e\u515a\u98ce\u79efcnr9891237819  dh fj\u70b9\u51fb\u4ed8\u6b3e\u53d1jdkdfj 028948905&*^&%&$#%$#^&\u4e86\u5c3d\u5feb\u5206iojlkx\u9020\u6210e1237194721937219u12fjsdakfhsdajfh\u53d1\u662f\u54261972\u6b7b\u8bbe\u7684JKKYdfjIHKJHTUSK\u7597\u65b9\u4f60v.z,xnvdh\u6492\u5a07\u5730,m\uff1b\u54e6\u966a\u3010 \u54e6\u53d1\u62cd\u6444)++JLsfjdsnc\u6325\u6d12\u5730\u5730\u4efdF:{QOfsdjfh892y1 \u54e6\u5f00\u53d1\u7684\u98df\u796d\u7940\u554a\u7535\u8bdd{W:<GDJSLUD(S&*($UGJDFUD(\u989d\u8fdb\u6765\u770bvdvlm\uff0c\u5728\u65b0\u519c\u6751FJKLY*(YIUH&*%&^R%^23\u54271 \u53ca\u56de\u5bb6nvmz.xv\u5417/\uff0c\u81ea\u884c#!$^%&*&(*)_)_\u65b9\u53ea\u80fd\u5730\u65b9213 li\u8f66$@#@!\u5a18".getBytes();
            // Only the first 1024 bytes of the literal in the platform default encoding are used;
            // each is XORed with the nonce byte at i modulo the nonce length, so a ten-byte nonce
            // repeats every ten positions, e.g. index 23 uses nonce[3].
            xorKey = new byte[1024];
            for (int i = 0; i < 1024; i++) {
                xorKey[i] = (byte) (tmpXorKey[i] ^ nonce[i % (nonce.length)]);
            }
        }
        return xorKey;
    }
}
