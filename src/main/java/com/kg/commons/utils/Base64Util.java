/*
 * Encodes and decodes Base64 with a caller-chosen table whose first 64 characters are the digits
 * and whose 65th is padding. Table and text are turned into bytes in the given charset, so each
 * table character must give exactly one byte there.
 */
package com.kg.commons.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Base64编码,码表为65个字符:前64个为数字,第65个为填充符;码表为null时使用标准码表
 */
public class Base64Util {
	private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	/**
	 * 编码
	 * @param data
	 * @param charset 码表与结果的字符集
	 * @param table 码表
	 * @return
	 */
	public static String encode(byte[] data,String charset,String table){
		byte[] digits = (table==null?TABLE:table).getBytes(Charset.forName(charset));
		byte[] out = new byte[(data.length+2)/3*4];
		for (int i=0,j=0;i<data.length;i+=3,j+=4) {
			// Packs up to three input bytes into 24 bits, with missing bytes taken as zero; & 0xff
			// stops negative bytes from sign-extending.
			int n = (data[i]&0xff)<<16|(i+1<data.length?(data[i+1]&0xff)<<8:0)|(i+2<data.length?data[i+2]&0xff:0);
			out[j] = digits[n>>18&63];
			out[j+1] = digits[n>>12&63];
			// For example, the single byte 0xF1 gives n=0xF10000, digits 60 and 16, then two
			// padding characters: "8Q==".
			out[j+2] = i+1<data.length?digits[n>>6&63]:digits[64];
			out[j+3] = i+2<data.length?digits[n&63]:digits[64];
		}
		return new String(out,Charset.forName(charset));
	}

	/**
	 * 解码
	 * @param text
	 * @param charset 文本与码表的字符集
	 * @param table 码表
	 * @return
	 */
	public static byte[] decode(String text,String charset,String table){
		return decode(text.getBytes(Charset.forName(charset)),(table==null?TABLE:table).getBytes(Charset.forName(charset)));
	}

	/**
	 * 按标准码表解码
	 * @param data
	 * @return
	 */
	public static byte[] decodeByte(byte[] data){
		return decode(data,TABLE.getBytes(Charset.forName("US-ASCII")));
	}

	private static byte[] decode(byte[] data,byte[] digits){
		int[] values = new int[256];
		Arrays.fill(values, -1);
		for (int i=0;i<64;i++) {
			values[digits[i]&0xff] = i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length*3/4);
		int n = 0;
		int bits = 0;
		for (byte b : data) {
			// 遇到填充符结束,码表外的字符(如换行)跳过
			if(b==digits[64]){
				break;
			}
			int value = values[b&0xff];
			if(value<0){
				continue;
			}
			n = (n<<6|value)&0xffffff;
			bits += 6;
			if(bits>=8){
				bits -= 8;
				out.write(n>>bits&0xff);
			}
		}
		return out.toByteArray();
	}
}
