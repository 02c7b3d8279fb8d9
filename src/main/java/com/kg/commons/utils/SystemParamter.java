/*
 * Supplies the signature message charset; the lookup ignores its path, so CHARSET is always GBK.
 */
package com.kg.commons.utils;

public class SystemParamter {
	/** 签名编码 **/
	public static final String CHARSET = getXMLText("/KINGGRID/SIGNAPI/CHARSET", "GBK");
	
	/*
	 * 获取XML配置值，目前直接返回默认值.
	 */
	private static String getXMLText(String path, String defaultVal){
		return defaultVal;
	}
}
