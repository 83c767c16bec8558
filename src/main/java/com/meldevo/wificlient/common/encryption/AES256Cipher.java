/*
 * Encrypts and decrypts strings with a fixed key from Config. Text goes through UTF-8 bytes and
 * the cipher, and the ciphertext travels as single-line Base64.
 */
package com.meldevo.wificlient.common.encryption;

import android.util.Base64;

import com.meldevo.owificlient.Config;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256加解密：AES/CBC/PKCS5Padding，密钥为Config.AES_KEY，IV全0，Base64编码
 */
public class AES256Cipher {

	private static final byte[] IV = new byte[16];

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher per call means concurrent callers never share cipher state.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// SecretKeySpec takes the key's UTF-8 byte length as the AES key size, so 32 bytes gives
		// AES-256 and any length other than 16, 24 or 32 makes init throw.
		cipher.init(mode, new SecretKeySpec(Config.AES_KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String AES_Encode(String str) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String str) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}
}
