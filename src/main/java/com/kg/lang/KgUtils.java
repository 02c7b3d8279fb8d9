package com.kg.lang;

import java.util.UUID;

public class KgUtils {

	
	/**
	 * 生成不含连字符的UUID
	 * @return
	 */
	public static String uuid(){
		UUID uuid = UUID.randomUUID();
		// Gives 32 hex characters, e.g. "123e4567-e89b-..." becomes "123e4567e89b...".
		return uuid.toString().replaceAll("-", "");
	}
	
	/**
	 * 将String转成Int
	 * @param value
	 * @param defaultVal
	 * @return
	 */
	public static int valueOf(String value, int defaultVal){
		try{
			// A null or non-numeric value returns the default, e.g. valueOf("12a", 5) gives 5.
			return Integer.valueOf(value);
		}catch(NumberFormatException e){
			return defaultVal;
		}
	}
	
	/**
	 * 将String转成Float
	 * @param value
	 * @param defaultVal
	 * @return
	 */
	public static float valueOf(String value, float defaultVal){
		try{
			// Accepts forms like "1.5f" or "1e3"; null or malformed text gives the default.
			return Float.valueOf(value);
		}catch(NumberFormatException | NullPointerException e){
			return defaultVal;
		}
	}
	
	/**
	 * 将String转成Long
	 * @param value
	 * @param defaultVal
	 * @return
	 */
	public static long valueOf(String value, long defaultVal){
		try{
			// Values outside the long range also fall back to the default.
			return Long.valueOf(value);
		}catch(NumberFormatException e){
			return defaultVal;
		}
	}
	
	/**
	 * 将String转成Double
	 * @param value
	 * @param defaultVal
	 * @return
	 */
	public static double valueOf(String value, double defaultVal){
		try{
			// Null and malformed input give the default; "NaN" parses to NaN.
			return Double.valueOf(value);
		}catch(NumberFormatException | NullPointerException e){
			return defaultVal;
		}
	}
}
