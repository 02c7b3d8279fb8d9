/*
 * Tests the ICertSignature for CertType.SERVER against a SignatureServer run in this process from
 * stubs/server.txt. The server is started once before all tests and stopped after them. The tests
 * sign and verify text with and without a SIGNSN table, and check that a revoked and an expired
 * certificate each give their own error code.
 */
package com.kg.services.cert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kg.commons.factory.KgFactory;
import com.kg.commons.utils.Base64Util;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertError;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.stub.SignatureServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 对本进程中启动的签章服务器替身(stubs/); src/test/resources/revoked.cer 和 expired.cer 由替身的证书签发,
 * revoked.cer 的序列号列在 stubs/server.txt 的 revoked 中
 */
public class ServerCertSignatureTest {
	private static SignatureServer server;
	/**
	 * Shared by both tests and filled once in start; the test that adds SIGNSN copies it first, so
	 * the other test never sees that entry.
	 */
	private static Map<String, String> extParam = new HashMap<String, String>();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 is passed and the port to use is read back with getPort; the log goes to a new
		// temporary file.
		server = new SignatureServer(0, new File("stubs/server.txt"), File.createTempFile("server", ".log"));
		extParam.put("URL", "http://127.0.0.1:" + server.getPort() + "/");
		extParam.put("KEYSN", "K001");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void signsAndVerifiesOnTheServer() {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.SERVER);
		KgCertificate cert = signer.sign("签名原文", extParam);

		assertTrue(signer.verifySign(cert, "签名原文", extParam));
		assertFalse(signer.verifySign(cert, "另一段原文", extParam));
		assertFalse(signer.verifyCert(cert.getCertContext(), extParam).isError());

		// 印章自己的65个字符的码表
		Map<String, String> withSignSn = new HashMap<String, String>(extParam);
		// The standard alphabet rotated left by one, with '=' as padding: the same table Example
		// gives its first seal.
		withSignSn.put("SIGNSN", "BCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/A=");
		KgCertificate sealCert = signer.sign("合同正文", withSignSn);
		assertTrue(signer.verifySign(sealCert, "合同正文", withSignSn));
		assertFalse(signer.verifySign(sealCert, "另一段原文", withSignSn));
	}

	@Test
	public void revokedOrExpiredCertificateIsReported() throws Exception {
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.SERVER);
		byte[] revoked = Files.readAllBytes(new File("src/test/resources/revoked.cer").toPath());
		assertEquals(KgCertError.VERIFYCERT_TIME_WITHDRAW_ERROR.getCode(),
				signer.verifyCert(Base64Util.encode(revoked, "GBK", null), extParam).getErrCode());
		// 已过期但未注销
		byte[] expired = Files.readAllBytes(new File("src/test/resources/expired.cer").toPath());
		Result result = signer.verifyCert(Base64Util.encode(expired, "GBK", null), extParam);
		assertTrue(result.isError());
		// An expired certificate that is not revoked still reports the time-limit error, not the
		// revoked one.
		assertEquals(KgCertError.VERIFYCERT_TIME_LIMIT_ERROR.getCode(), result.getErrCode());
	}
}
