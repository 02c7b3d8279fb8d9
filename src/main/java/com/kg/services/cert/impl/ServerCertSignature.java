/*
 * Delegates signing and certificate checks to a remote signature server through
 * SignatureServerHttpClient, while verifying signatures locally. Each request is a parameter map
 * with an OPTION plus the KEYSN and server URL from extParam. Replies come back in a map whose
 * keys are seeded before the call, and an "error" key becomes a KgException. Unlike
 * KeyCertSignature, verifySign checks a raw SHA1withRSA signature against a separately supplied
 * certificate rather than a CMS blob.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.SignatureServerHttpClient;
import com.kg.commons.utils.SystemParamter;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.beans.KgCertError;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.cert.beans.KgServerCertificate;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ServerCertSignature extends ACertSignature {
	/**
	 * Parses encoded X.509 bytes into a Certificate whose public key is used to verify the
	 * signature.
	 */
	private static Certificate byte2Certificate(byte[] cert)
			throws CertificateException {
		Security.addProvider(new BouncyCastleProvider());
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				cert);
		CertificateFactory certificatefactory = CertificateFactory
				.getInstance("X.509");
		Certificate certificate = certificatefactory
				.generateCertificate(byteArrayInputStream);
		return certificate;
	}

	public boolean verifySign(KgCertificate kgCertificate, String summary,
			Map<String, String> extParam) {

		String cert = kgCertificate.getCertContext();
		String signdata = kgCertificate.getSignedData();

		// The certificate is decoded with SIGNSN and the signature bytes without it, matching how
		// sign stores them.
		byte[] certb = Base64Util.decode(cert, SystemParamter.CHARSET,
				extParam.get("SIGNSN"));
		byte[] signdatab = Base64Util.decode(signdata,
				SystemParamter.CHARSET, null);

		Signature signature;
		try {
			signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(byte2Certificate(certb));
			// The summary is hashed as bytes in SystemParamter.CHARSET, so the signer must have
			// used the same text encoding.
			signature.update(summary.getBytes(SystemParamter.CHARSET));
			return signature.verify(signdatab);
		} catch (Exception e) {
			// Bad encodings, an unparsable certificate or a key mismatch all yield false.
			return false;
		}
	}

	public Result verifyCert(String certContext, Map<String, String> extParam) {
		// The certificate is decoded with SIGNSN and then re-encoded as UTF-8 Base64 without it
		// before it is sent to the server.
		byte[] s = Base64Util.decode(certContext, SystemParamter.CHARSET,
				extParam.get("SIGNSN"));
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Reply keys are seeded with null. A key the server leaves null fails both string tests
		// below, so a missing ERRORROOTINFO ends as VERIFYCERT_TIME_INVALID_ERROR.
		returnMap.put("ERRORROOTINFO", null);
		returnMap.put("ERRORCRLINFO", null);

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("CERTCONTEXT", Base64Util.encode(s, "UTF-8", null));
		paraMap.put("OPTION", "VERIFYCERT");
		paraMap.put("KEYSN", extParam.get("KEYSN"));

		paraMap.put("iSignatureServerURL", extParam.get("URL"));

		Result mark = new Result(false);

		SignatureServerHttpClient.sendMsg(paraMap, returnMap);
		if (returnMap.containsKey("error")) {
			throw new KgException(new KgCommonsError(returnMap.get("error")
					.toString(), KgCommonsError.iSSERVER_ERROR.getCode()),
					extParam);

		}
		String r1 = (String) returnMap.get("ERRORROOTINFO");
		// Root result codes: "0" keeps the passing Result, "3" maps to expiry, and any other
		// value, for example "2", maps to an invalid certificate.
		if ("0".equals(r1)) {
			mark.setError(false);
		} else if ("3".equals(r1)) {
			mark = new Result(KgCertError.VERIFYCERT_TIME_LIMIT_ERROR);
		} else {
			mark = new Result(KgCertError.VERIFYCERT_TIME_INVALID_ERROR);
		}

		// 未注销时保留根证书的检查结果
		String r2 = (String) returnMap.get("ERRORCRLINFO");
		// An ERRORCRLINFO of "1" replaces whatever the root check gave, so it wins even when
		// ERRORROOTINFO was "0".
		if ("1".equals(r2)) {
			mark = new Result(KgCertError.VERIFYCERT_TIME_WITHDRAW_ERROR);
		}
		return mark;
	}

	public KgServerCertificate sign(String src, Map<String, String> extParam) {

		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("SIGNRESULT", null);
		returnMap.put("CERTCONTEXT", null);

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("OPTION", "SIGNCONTEXT");
		paraMap.put("KEYSN", extParam.get("KEYSN"));
		paraMap.put("SIGNSN", extParam.get("SIGNSN"));
		paraMap.put("iSignatureServerURL", extParam.get("URL"));
		try {
			// The source text is sent as Base64 of its UTF-8 bytes.
			paraMap.put("CERTTEXT", Base64Util.encode(src.getBytes("UTF-8"),
					"UTF-8", null));
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e, KgCommonsError.iSSERVER_ERROR);
		}

		SignatureServerHttpClient.sendMsg(paraMap, returnMap);
		if (returnMap.containsKey("error")) {
			throw new KgException(new KgCommonsError(returnMap.get("error")
					.toString(), KgCommonsError.iSSERVER_ERROR.getCode()),
					extParam);

		}
		KgServerCertificate cert = new KgServerCertificate();

		String signresult = (String) returnMap.get("SIGNRESULT");
		String certContext = (String) returnMap.get("CERTCONTEXT");
		byte[] byteContext = null;
		try {
			// A reply with no CERTCONTEXT leaves null here and fails with NullPointerException.
			// The text is decoded and then re-encoded with SIGNSN so that verifySign and
			// verifyCert can decode it with the same SIGNSN.
			byteContext = Base64Util.decodeByte(certContext
					.getBytes(SystemParamter.CHARSET));
		} catch (UnsupportedEncodingException e) {

			throw new KgException(e, KgCommonsError.iSSERVER_ERROR);
		}
		cert.setCertContext(Base64Util.encode(byteContext,
				SystemParamter.CHARSET, extParam.get("SIGNSN")));
		// SIGNRESULT is stored unchanged as the signature text, which verifySign decodes without
		// SIGNSN; a null result throws in setSignedData.
		cert.setSignedData(signresult);
		return cert;

	}

}
