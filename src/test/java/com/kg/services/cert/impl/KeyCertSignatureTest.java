/*
 * Tests the ICertSignature for CertType.KEY with a PKCS12 file under src/test/resources. It covers
 * signing and verifying text, reading the certificate back and the digest algorithm in the CMS
 * data. It also checks the CLIENT signer reading the same certificate, an expired certificate and
 * a wrong password. extParam builds the map of certificate path, password and SIGNSN table used by
 * every call.
 */
package com.kg.services.cert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kg.commons.KgCommonsError;
import com.kg.commons.factory.KgFactory;
import com.kg.commons.utils.Base64Util;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertError;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.sign.impl.KeySignManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Test;

/**
 * src/test/resources/cert.p12: keytool -genkeypair -keyalg RSA -dname "CN=Test Seal,O=Security" -storepass 123456
 */
public class KeyCertSignatureTest {

	private static Map<String, String> extParam(String pwd) {
		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("CERTPATH", "src/test/resources/cert.p12");
		extParam.put("CERTPWD", pwd);
		// A 65-character table: digits, then lower-case and upper-case letters, '+', '/', and '='
		// as padding. The expired-certificate test encodes its certificate with this table before
		// calling verifyCert.
		extParam.put("SIGNSN", "0123456789+/abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ=");
		return extParam;
	}

	@Test
	public void signsVerifiesAndReadsTheCertificateBack() throws Exception {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		Map<String, String> extParam = extParam("123456");
		KgCertificate cert = signer.sign("签名原文", extParam);

		assertTrue(signer.verifySign(cert, "签名原文", extParam));
		// Changing the text must make verification fail.
		assertFalse(signer.verifySign(cert, "另一段原文", extParam));
		assertEquals("CN=Test Seal,O=Security",
				signer.getCertificate(cert.getCertContext(), extParam).getSubjectX500Principal().getName());
		assertFalse(signer.verifyCert(cert.getCertContext(), extParam).isError());
		// The signed data is decoded with the standard table, not SIGNSN, and parsed as CMS; its
		// first signer must use SHA-256.
		SignerInformation si = (SignerInformation) new CMSSignedData(Base64Util.decode(cert.getSignedData(), "GBK", null))
				.getSignerInfos().getSigners().iterator().next();
		assertEquals(CMSSignedDataGenerator.DIGEST_SHA256, si.getDigestAlgOID());

		ICertSignature client = KgFactory.getManager(ICertSignature.class, CertType.CLIENT);
		// The CLIENT signer gets the signed data through the SignedData entry and must find the
		// same subject.
		extParam.put("SignedData", cert.getSignedData());
		assertEquals("CN=Test Seal,O=Security",
				client.getCertificate(cert.getCertContext(), extParam).getSubjectX500Principal().getName());
	}

	/**
	 * src/test/resources/expired.cer: 替身服务器的证书签发, 2020年1月已过期
	 */
	@Test
	public void expiredCertificateIsReported() throws Exception {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		Map<String, String> extParam = extParam("123456");
		byte[] expired = Files.readAllBytes(new File("src/test/resources/expired.cer").toPath());
		assertEquals(KgCertError.VERIFYCERT_TIME_LIMIT_ERROR.getCode(),
				signer.verifyCert(Base64Util.encode(expired, "GBK", extParam.get("SIGNSN")), extParam).getErrCode());
	}

	@Test
	public void wrongPkcs12PasswordIsRefused() {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		// assertError from KeySignManagerTest takes the expected error and the call; the password
		// 654321 differs from the file's 123456.
		KeySignManagerTest.assertError(KgCommonsError.CERT_PWD_ERROR, () -> signer.sign("签名原文", extParam("654321")));
	}
}
