package com.bribetor.basic.icityrequest.utils.encrypt;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ConfigureEncryptAndDecrypt.AES_ALGORITHM) with the text as Base64 (one line, as it travels
 * in a header or a reply body). The key is the UTF-8 bytes of the key text, padded with zero bytes
 * to the next AES key length (16, 24 or 32 bytes; longer keys are cut at 32).
 */
public class AES {

	public static String encryptToBase64(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ConfigureEncryptAndDecrypt.AES_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] encrypted = cipher.doFinal(data.getBytes(ConfigureEncryptAndDecrypt.CHAR_ENCODING));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("encrypt fail!", e);
		}
	}

	public static String decryptFromBase64(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ConfigureEncryptAndDecrypt.AES_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(decrypted, ConfigureEncryptAndDecrypt.CHAR_ENCODING);
		} catch (Exception e) {
			throw new RuntimeException("decrypt fail!", e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] raw = key.getBytes(ConfigureEncryptAndDecrypt.CHAR_ENCODING);
		int length = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
		return new SecretKeySpec(Arrays.copyOf(raw, length), "AES");
	}
}
