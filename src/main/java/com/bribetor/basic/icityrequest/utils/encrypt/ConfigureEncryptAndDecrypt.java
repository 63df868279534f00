/*
 * Holds the text encoding name and the AES and RSA cipher transformation strings as shared
 * constants.
 */
package com.bribetor.basic.icityrequest.utils.encrypt;

public class ConfigureEncryptAndDecrypt {
    /**
     * 字符编码
     */
    public final static String CHAR_ENCODING = "UTF-8";

    /**
     * AES申明，默认即为PKCS7Padding
     */
    public final static String AES_ALGORITHM = "AES/ECB/PKCS7Padding";
    /**
     * RSA申明，
     */
    public final static String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
}
