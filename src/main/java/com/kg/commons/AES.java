/*
 * Encrypts and decrypts .key file content with AES in ECB mode with PKCS7 padding from the "BC"
 * provider, keyed by the UTF-8 bytes of the pattern. Before encrypting, encrypt turns the text
 * into bytes with KgConstants.KEYFILE_ENCODE; decrypt returns raw bytes for the caller to decode.
 */
package com.kg.commons;

import com.kg.commons.utils.KgConstants;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * .key签章文件的加密,使用BouncyCastle提供者,调用前须先加入该提供者
 */
public class AES {
	/**
	 * .key文件的密钥,16个字符即AES-128
	 */
	public static final String PATTERN = "KgSecurity@2013!";

	public static byte[] encrypt(String content,String pattern) throws Exception{
		return getCipher(Cipher.ENCRYPT_MODE,pattern).doFinal(content.getBytes(KgConstants.KEYFILE_ENCODE));
	}

	public static byte[] decrypt(byte[] content,String pattern) throws Exception{
		return getCipher(Cipher.DECRYPT_MODE,pattern).doFinal(content);
	}

	private static Cipher getCipher(int mode,String pattern) throws Exception{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding","BC");
		cipher.init(mode,new SecretKeySpec(pattern.getBytes("UTF-8"),"AES"));
		return cipher;
	}
}
