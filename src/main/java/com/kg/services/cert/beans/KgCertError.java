/*
 * Certificate error codes built on KgCommonsError, each with a fixed code string; the static block
 * registers display messages in the inherited map.
 */
package com.kg.services.cert.beans;

import com.kg.commons.KgCommonsError;

public class KgCertError extends KgCommonsError {

	public static final KgCommonsError VERIFYCERT_TIME_LIMIT_ERROR = new KgCertError(
			"200010");
	public static final KgCommonsError VERIFYCERT_TIME_INVALID_ERROR = new KgCertError(
			"200011");
	public static final KgCommonsError VERIFYCERT_TIME_WITHDRAW_ERROR = new KgCertError(
			"200012");
	public static final KgCommonsError CERT_FILE_ERROR = new KgCertError(
			"200013");

	protected KgCertError(String code) {
		super(code);
	}

	static {
		// The block runs on class load, after the constants above are built, so each key already
		// exists.
		map.put(VERIFYCERT_TIME_LIMIT_ERROR, "数字证书已过期");
		map.put(VERIFYCERT_TIME_INVALID_ERROR, "数字证书无效");
		map.put(CERT_FILE_ERROR, "读取证书文件错误");
	}
}
