/*
 * Null-tolerant string checks: capitalising the first character and testing for blank text.
 */
package com.kg.lang;

public class KgStringUtils {

	/**
	 * 首字母大写
	 * @param str
	 * @return
	 */
	public static String capitalize(String str){
		if(str==null||str.length()==0){
			return str;
		}
		return Character.toUpperCase(str.charAt(0))+str.substring(1);
	}

	/**
	 * null、空串或只含空白字符时为true
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str){
		// trim removes characters up to U+0020, so "\t \n" counts as blank.
		return str==null||str.trim().length()==0;
	}

	public static boolean isNotBlank(String str){
		return !isBlank(str);
	}
}
