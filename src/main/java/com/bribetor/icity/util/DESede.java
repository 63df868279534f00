/*
 * Encrypts and decrypts text with single DES, using a key built from the default-charset bytes of
 * a fixed string. TripleDESEncrypt turns the ciphertext into hex text through TypeConvert, and
 * DESDecrypt reverses that, so the two form a matching pair. Each call rebuilds the key and the
 * Cipher. Any Throwable is printed and turned into a null result.
 */
package com.bribetor.icity.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESede {
    String key = "DES_KEY_PLACEHOLDER";
    byte[] privateKey = key.getBytes();

    public String DESDecrypt(String src) {
        String result = null;

        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec uses the first 8 bytes of the array and throws InvalidKeyException if it
            // has fewer.
            DESKeySpec dks = new DESKeySpec(privateKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            // 正式执行解密操作
            byte[] temp = cipher.doFinal(TypeConvert.hexStr2byte(src));
            // Decoded with the platform default charset, which matches getBytes() on the encrypt
            // side only when both run with the same default.
            result = new String(temp);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    // DES加密，结果转为十六进制字符串
    public String TripleDESEncrypt(String src) {
        String result = null;
        if (src == null || src.length() < 8) {
            System.out.println("要加密的字符串不能为空.");
            System.out.println("密钥长度不能小于8.");
        }

        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(privateKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            // 正式执行加密操作
            byte[] temp = cipher.doFinal(src.getBytes());
            result = TypeConvert.byte2HexStr(temp);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
