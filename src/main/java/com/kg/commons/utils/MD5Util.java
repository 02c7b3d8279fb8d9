/*
 * Returns the MD5 digest of a string's bytes in the given charset as lowercase hex.
 */
package com.kg.commons.utils;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 字符串按charset转成字节后的MD5值,32位小写十六进制
	 * @param str
	 * @param charset
	 * @return
	 */
	public static String stringToMD5(String str,String charset){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes each byte non-negative so it prints as two digits, e.g. -1 as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// An unknown charset name ends up here and is rethrown as KgException with
			// SYSTEM_ERROR, with the charset passed along.
			throw new KgException(e,KgCommonsError.SYSTEM_ERROR,charset);
		}
	}
}
