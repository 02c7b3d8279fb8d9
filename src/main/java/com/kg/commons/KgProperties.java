/*
 * Loads configuration once, from a static initializer, unless Android classes are present. init
 * records a version string, works out the web application directory from the classpath root and
 * publishes it as the KG_WEB_INF system property. It then loads JavaSign.properties from the
 * classpath. The static getters read the shared properties and VERSION, returning null or false
 * when init has not run.
 */
package com.kg.commons;

import com.kg.commons.utils.StringUtils;
import com.kg.lang.KgIOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class KgProperties {
	public static final String KG_WEB_INF = "KG_WEB_INF";
	/**
	 * 版本号
	 */
	protected static String VERSION = null;
	public static final int IS_VALID = 1;

	public static final int IS_DECRYPT = 2;
	/**
	 * 属性
	 */
	protected static Properties properties = null;
	static {
		// 非 Android 环境时才初始化
		try {
			// This load succeeds only on Android. There init is skipped, leaving properties and
			// VERSION null.
			Class.forName("android.view.View");
		} catch (ClassNotFoundException e) {
			init();
		}
	}
	public static void init() {
		// 21 is the number of leading file-name characters that setVersion drops when the jar name
		// starts with "iSolutions".
		setVersion(KgProperties.class, 21);
		String path = null;
		try {
			// Decoding turns URL escapes such as %20 in the classpath root back into plain
			// characters.
			path = URLDecoder.decode(KgProperties.class.getResource("/")
					.getPath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}// 得到classes的目录
		
		String classes = "classes";
		// With a trailing slash the suffix to match becomes "classes/". For example,
		// "/app/WEB-INF/classes/" yields its parent "/app/WEB-INF"; any other root is used as is.
		if(path.endsWith("/")){
			classes+="/";
		}
		
		String WEB_DIR = null;
		if (path.endsWith(classes))
			WEB_DIR = new File(path).getParentFile().getAbsolutePath();
		else {
			WEB_DIR = new File(path).getAbsolutePath();
		}
		try {
			WEB_DIR = URLDecoder.decode(WEB_DIR, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}

		try {
			WEB_DIR = URLDecoder.decode(StringUtils.cleanPath(WEB_DIR),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}
		
		System.setProperty(KG_WEB_INF, WEB_DIR);

		InputStream is = null;
		try {
			// Created before loading, so properties is non-null and simply empty when the file is
			// absent.
			properties = new Properties();
			is = KgProperties.class.getClassLoader().getResourceAsStream(
						"JavaSign.properties");
			if (is != null) {
				properties.load(is);
			}
		} catch (IOException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		} finally {
			// Runs on success and on failure, and also when no stream was found.
			KgIOUtils.closeQuietly(is);
		}
	}

	/**
	 * 设置 jar 版本号
	 */
	protected static void setVersion(Class clazz, int pos) {
		File file = null;
		try {
			// The code source location is the jar file, or the classes directory when running
			// unpacked.
			file =new File(URLDecoder.decode(clazz.getProtectionDomain()
				.getCodeSource()
				.getLocation()
				.getFile(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}
		String filename = file.getName();
		if (filename.startsWith("iSolutions"))
			VERSION = filename.substring(pos, filename.lastIndexOf(".jar"));
		else {
			// Otherwise the version is the file's last-modified day in yyyy-MM-dd form.
			VERSION = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Timestamp(file.lastModified()));
		}
	}
	

	public static String getProperty(String key) {
		return properties != null ? properties.getProperty(key) : null;
	}

	public static boolean isV2Before() {
		if (properties != null) {
			// Boolean.valueOf is true only for "true" in any case; a missing key gives false.
			return Boolean.valueOf(properties.getProperty("signature.v2before"))
					.booleanValue();
		}
		return false;
	}

	protected static void print() {
		String blank = "--------------------";
		// Needs VERSION set by init. The dash rows are as wide as the centre line, so a
		// 10-character version gives 50 dashes.
		int length = VERSION.length() + blank.length() * 2;
		for (int i = 0; i < length; i++) {
			System.out.print("-");
		}
		System.out.println();
		System.out.println(blank + VERSION + blank);
		for (int i = 0; i < length; i++) {
			System.out.print("-");
		}
		System.out.println();
	}

	public static boolean isUTF8() {
		if (properties != null)
			return Boolean.valueOf(
					properties.getProperty("signature.UTF8", "").trim())
					.booleanValue();
		return false;
	}

	public static void main(String[] args) {
		print();
	}

	public static String getVersion() {
		return VERSION;
	}

}
