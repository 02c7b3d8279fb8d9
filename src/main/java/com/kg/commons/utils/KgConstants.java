/*
 * Holds key-file constants: the GBK charset and a cache flag read once at class load, which is
 * false unless the property is "true".
 */
package com.kg.commons.utils;

import com.kg.commons.KgProperties;

public class KgConstants {

	/**
	 * USBKEY签章文件加密方式
	 **/
	public static final String KEYFILE_ENCODE = "GBK";
	
	/**
	 * 指定KEYFILE文件否启动缓存模式
	 * true 启动
	 * false 不启动
	 */
	public static final boolean KEYFILE_ENABLE_CACHE = Boolean.valueOf(KgProperties.getProperty("keyfile.enable.cache"));

}
