/*
 * Defines a catalog of error codes as shared constants, each paired with a Chinese display text in
 * a static map, and resolves an error's message lazily. getMsg prefers a message passed to the
 * two-argument constructor. Failing that it looks the instance up in the map, and failing that it
 * falls back to the code itself, caching whatever it picks. The class overrides neither equals nor
 * hashCode, so map lookup goes by identity and only the constant instances find their text;
 * valueOf("100002") reports "100002" as its message. KgException keeps sets of these objects and
 * exposes their messages.
 */
package com.kg.commons;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误的异常类
 * 
 */
public class KgCommonsError {
	/**
	 * 系统错误,用户构造.
	 */
	public static final KgCommonsError INTEFACE_INVOKE_ERROR = new KgCommonsError("90000");// 接口调用错误.
	
	/**
	 * Also the default that KgException records when given a null type, and the code that
	 * KgException.isUnanticipate tests for.
	 */
	public static final KgCommonsError SYSTEM_ERROR = new KgCommonsError("100000");// 系统错误(无可能原因时通用,要分析可能原因的错误类型,必须控制好错误代码的规定).
	public static final KgCommonsError SYSTEM_NOSIGN_ERROR = new KgCommonsError("100001");// 印章不存在.
	public static final KgCommonsError SYSTEM_PWD_ERROR = new KgCommonsError("100002");// 密码错误.
	public static final KgCommonsError SYSTEM_TIME_LIMIT_ERROR = new KgCommonsError("100003");// 试用期已过.
	public static final KgCommonsError SYSTEM_USURPATION_ERROR = new KgCommonsError("100004");// 非法授权使用API.
	public static final KgCommonsError SYSTEM_PICTURE_ERROR = new KgCommonsError("100005");// 图片错误.
	public static final KgCommonsError SYSTEM_FONTOVERSIZE_ERROR = new KgCommonsError("100006");// 字号超出图片大小.

	/**
	 * iS系统错误,用户构造. 用户判断是否为iS系统发生的错误，对于返回的错误可以，再将errorCode转为此对象进行判断.
	 */
	public static final KgCommonsError iSSERVER_ERROR = new KgCommonsError("200000");// iS服务器异常.
	public static final KgCommonsError iSSERVER_URL_ERROR = new KgCommonsError("200001");// iS服务器地址错误.
	public static final KgCommonsError iSSERVER_NOSIGN_ERROR = new KgCommonsError("200002");// 密钥盘中无印章.
	public static final KgCommonsError iSSERVER_INDEXOUTOFBOUNDS_ERROR = new KgCommonsError("200003");// 签章序号超过范围.
	public static final KgCommonsError iSSERVER_KEYSN_INVALID_ERROR = new KgCommonsError("200005");// 当前密钥已停用或注销.
	public static final KgCommonsError iSSERVER_CHANGEPWD_ERROR = new KgCommonsError("200006");// 修改印章密码失败.
	public static final KgCommonsError iSSERVER_SIGNNOFIND_ERROR = new KgCommonsError("200007");// ${keysn}没有找到印章.
	public static final KgCommonsError iSSERVER_SEALPIC_ERROR = new KgCommonsError("200008");// ${keysn}不支持服务器签章图片格式.

	/**
	 * 文件错误.
	 */
	public static final KgCommonsError KEYFILE_FORMART_ERROR = new KgCommonsError("300000");// 不是合法的.key文件.
	public static final KgCommonsError KEYFILE_NOFOUND_ERROR = new KgCommonsError("300001");// 文件未找到.
	public static final KgCommonsError KEYFILE_UPDATE_ERROR = new KgCommonsError("300003");// 更新印章文件出错.

	/**
	 * 证书错误
	 */
	public static final KgCommonsError CERT_PWD_ERROR = new KgCommonsError("400001");// 证书文件错误或者密码错误
	public static final KgCommonsError CERT_DATA_ERROR = new KgCommonsError("400002");// 证书数据错误


	/**
	 * Keyed by instance identity. It is protected and mutable, so a subclass can register texts
	 * for its own constants here.
	 */
	protected static Map<KgCommonsError, String> map = new HashMap();

	static {
		map.put(INTEFACE_INVOKE_ERROR, "接口调用错误");
		
		map.put(SYSTEM_ERROR, "系统异常");
		map.put(SYSTEM_NOSIGN_ERROR, "印章不存在");
		map.put(SYSTEM_PWD_ERROR, "密码错误");
		map.put(SYSTEM_TIME_LIMIT_ERROR, "试用期已过");
		map.put(SYSTEM_USURPATION_ERROR, "非法授权使用API");
		map.put(SYSTEM_PICTURE_ERROR, "图片错误");
		map.put(SYSTEM_FONTOVERSIZE_ERROR, "字体尺寸超出图片大小");

		map.put(iSSERVER_ERROR, "签章服务器异常");
		map.put(iSSERVER_URL_ERROR, "签章服务器地址错误");
		// The ${keysn} placeholder is not filled in anywhere; getMsg removes it, so this text is
		// shown as "密钥盘中无印章".
		map.put(iSSERVER_NOSIGN_ERROR, "密钥盘${keysn}中无印章");
		map.put(iSSERVER_SIGNNOFIND_ERROR, "${keysn}没有找到印章");
		map.put(iSSERVER_SEALPIC_ERROR, "${keysn}不支持服务器签章图片格式");
		map.put(iSSERVER_CHANGEPWD_ERROR, "修改印章密码失败");
		map.put(iSSERVER_INDEXOUTOFBOUNDS_ERROR, "签章序号超过范围");
		map.put(iSSERVER_KEYSN_INVALID_ERROR, "当前密钥${keysn}已停用或注销");
		map.put(KEYFILE_NOFOUND_ERROR, "KEY地址错误");

		map.put(KEYFILE_FORMART_ERROR, "${keysn}不是合法的.key文件");
		map.put(KEYFILE_UPDATE_ERROR, "保存印章文件失败");

		map.put(CERT_PWD_ERROR, "证书文件错误或者密码错误");
		map.put(CERT_DATA_ERROR, "证书数据错误");
	}

	protected final String code;
	/**
	 * Null until the two-argument constructor or the first getMsg call sets it; after getMsg it
	 * holds the final resolved text.
	 */
	protected String msg = null;

	protected KgCommonsError(String code) {
		this.code = code;
	}

	public KgCommonsError(String msg, String code) {
		this.code = code;
		// A null or empty msg leaves the field null, so getMsg will resolve the text from the map
		// or from the code instead.
		if (msg != null && !"".equals(msg)) {
			this.msg = msg;
		}
	}

	public String getCode() {
		return this.code;
	}

	public String getMsg() {
		// Only runs the lookup while msg is still null, so an explicit message given to the
		// constructor wins over the map text.
		if (this.msg == null)
			this.msg = map.get(this);
		if (this.msg == null) {
			// No map entry, for example an instance made by valueOf, so the code string doubles as
			// the message.
			this.msg = this.code;
		} else {
			// Applies to constructor-supplied messages too, e.g. "${keysn}不是合法的.key文件" becomes
			// "不是合法的.key文件".
			this.msg = this.msg.replace("${keysn}", "");
		}

		return this.msg;
	}

	public static KgCommonsError valueOf(String code) {
		// Returns a fresh instance, never one of the constants, so == and the map lookup do not
		// match the constant that has the same code.
		return new KgCommonsError(code);
	}

	@Override
	public String toString() {
		// Calling getMsg here also caches the resolved message in msg.
		return "KgCommonsError [code=" + this.code + "," + "msg=" + getMsg() + "]";
	}

	public static void main(String[] args) {
		// Shows the same placeholder stripping that getMsg performs.
		String c = "${keysn}不是合法的.key文件";
		System.out.println(c.replace("${keysn}", ""));
	}

}
