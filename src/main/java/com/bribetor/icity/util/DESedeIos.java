/*
 * Uses the same DES key handling as DESede, but the ciphertext travels as Base64 text through the
 * package's Base64 helper instead of hex. DESEncrypt encrypts the default-charset bytes of src and
 * returns the Base64 string; DESDecrypt decodes such a string and decrypts it. Every failure,
 * including a null argument, is caught and yields null.
 */
package com.bribetor.icity.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESedeIos {
	
	
	String key = "DES_KEY_PLACEHOLDER";
    byte[] privateKey = key.getBytes();
    
    public String DESDecrypt(String src) {
        String result = null;

        if (privateKey.length < 8) {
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
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            // 正式执行解密操作
            byte[] temp = cipher.doFinal(Base64.decode(src.getBytes()));
            // The plaintext bytes are read back with the platform default charset.
            result = new String(temp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return result;
    }
	 
	 public  String DESEncrypt(String src) {
		 String result = null;
		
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
	            byte[] baseBy = Base64.encode(temp);
	            System.out.println("======"+new String(baseBy,"utf-8"));
	            // Base64 output is ASCII, so reading it as UTF-8 gives the same characters on any
	            // platform.
	            result = new String(baseBy, "utf-8");
	        } catch (Throwable e) {
	            e.printStackTrace();
	        }
	        
	        return result;  
	 }

}
