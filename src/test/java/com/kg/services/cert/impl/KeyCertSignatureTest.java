package com.kg.services.cert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kg.commons.KgCommonsError;
import com.kg.commons.factory.KgFactory;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.sign.impl.KeySignManagerTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * src/test/resources/cert.p12: keytool -genkeypair -keyalg RSA -dname "CN=Test Seal,O=Security" -storepass 123456
 */
public class KeyCertSignatureTest {

	private static Map<String, String> extParam(String pwd) {
		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("CERTPATH", "src/test/resources/cert.p12");
		extParam.put("CERTPWD", pwd);
		extParam.put("SIGNSN", "0123456789+/abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ=");
		return extParam;
	}

	@Test
	public void signsVerifiesAndReadsTheCertificateBack() {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		Map<String, String> extParam = extParam("123456");
		KgCertificate cert = signer.sign("签名原文", extParam);

		assertTrue(signer.verifySign(cert, "签名原文", extParam));
		assertFalse(signer.verifySign(cert, "另一段原文", extParam));
		assertEquals("CN=Test Seal,O=Security",
				signer.getCertificate(cert.getCertContext(), extParam).getSubjectX500Principal().getName());
		assertFalse(signer.verifyCert(cert.getCertContext(), extParam).isError());

		ICertSignature client = KgFactory.getManager(ICertSignature.class, CertType.CLIENT);
		extParam.put("SignedData", cert.getSignedData());
		assertEquals("CN=Test Seal,O=Security",
				client.getCertificate(cert.getCertContext(), extParam).getSubjectX500Principal().getName());
	}

	@Test
	public void wrongPkcs12PasswordIsRefused() {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		KeySignManagerTest.assertError(KgCommonsError.CERT_PWD_ERROR, () -> signer.sign("签名原文", extParam("654321")));
	}
}
