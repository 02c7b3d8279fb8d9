/*
 * Signs locally with a PKCS12 keystore read from disk and checks signatures and certificates
 * without any remote call. sign produces an attached CMS blob over the UTF-8 source together with
 * the signer's certificate text. verifySign decodes that blob and hands it to the base class,
 * which compares the embedded content with the summary and checks every signer. verifyCert checks
 * only the certificate's validity dates.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.SystemParamter;
import com.kg.lang.KgFileUtils;
import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.beans.KgCertError;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.cert.beans.KgServerCertificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyCertSignature extends ACertSignature {
	public boolean verifySign(KgCertificate kgCertificate, String summary,
			Map<String, String> extParam) {

		// Only the signed data is used; the certificate context and extParam are ignored.
		String signData = kgCertificate.getSignedData();

		// Decoded with no SIGNSN, matching how sign encodes the signed data.
		byte[] b = Base64Util
				.decode(signData, SystemParamter.CHARSET, null);

		return super.verifySign(b, summary);
	}

	public Result verifyCert(String certContext, Map<String, String> extParam) {
		try {
			String signsn = extParam.get("SIGNSN");
			// The certificate text is decoded with SIGNSN, matching how sign encodes certContext.
			byte[] certData = Base64Util.decode(certContext,
					SystemParamter.CHARSET, signsn);

			CertificateFactory certificatefactory = CertificateFactory
					.getInstance("X.509");
			ByteArrayInputStream bis = new ByteArrayInputStream(certData);
			X509Certificate certificate = (X509Certificate) certificatefactory
					.generateCertificate(bis);
			// Compares the current time with the notBefore and notAfter dates; no chain or
			// revocation check happens here.
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			// Expired maps to VERIFYCERT_TIME_LIMIT_ERROR and not yet valid maps to
			// VERIFYCERT_TIME_INVALID_ERROR. Both are subclasses of CertificateException, so they
			// must be caught before it.
			return new Result(KgCertError.VERIFYCERT_TIME_LIMIT_ERROR);
		} catch (CertificateNotYetValidException e) {
			return new Result(KgCertError.VERIFYCERT_TIME_INVALID_ERROR);
		} catch (CertificateException e) {
			// Other parse errors, and anything else such as a null extParam, are thrown as
			// SYSTEM_ERROR.
			throw new KgException(e, KgCertError.SYSTEM_ERROR, certContext,
					extParam);
		} catch (Exception e) {
			throw new KgException(e, KgCertError.SYSTEM_ERROR, certContext,
					extParam);
		}
		// Reached only when the dates pass. This is the same Result(false) that
		// ServerCertSignature starts from and keeps when its root check returns "0".
		return new Result(false);
	}

	public KgCertificate sign(String src, Map<String, String> extParam) {
		// extParam must hold CERTPATH, and CERTPWD when the keystore has a password; SIGNSN only
		// affects how the certificate text is encoded.
		String certType = "PKCS12";
		String certPath = extParam.get("CERTPATH");
		String certPwd = extParam.get("CERTPWD");
		String signsn = extParam.get("SIGNSN");

		ByteArrayInputStream byteArrayInputStream;
		KgServerCertificate kgCertificate = new KgServerCertificate();
		// Needed before the "BC" CertStore and generate calls below.
		Security.addProvider(new BouncyCastleProvider());// 加入bouncycastle安全提供者
		try {
			// The whole keystore file is read into memory, and a read failure is reported as
			// CERT_FILE_ERROR.
			byteArrayInputStream = new ByteArrayInputStream(
					KgFileUtils.readFileToByteArray(new File(certPath)));
		} catch (IOException e) {
			throw new KgException(e, KgCertError.CERT_FILE_ERROR, extParam);
		}
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance(certType);
		} catch (KeyStoreException e) {
			throw new KgException(e, KgCertError.SYSTEM_ERROR, extParam);
		}

		// 密码处理，
		// 1.证书可分实际应用分为 带密码和不带密码
		// 2.当证书有密码的时候 要取到用户上送的密码且密码为 非空
		char[] nPassword = null;
		// A blank password becomes null so that password-less keystores load. The same array is
		// reused as the key password.
		if (KgStringUtils.isBlank(certPwd)) {
			nPassword = null;
		} else {
			nPassword = certPwd.toCharArray();
		}

		try {
			// KeyStore.load raises IOException both for a wrong password and for malformed data,
			// so every load failure maps to CERT_PWD_ERROR.
			ks.load(byteArrayInputStream, nPassword);
		} catch (NoSuchAlgorithmException e) {
			throw new KgException(e, KgCertError.CERT_PWD_ERROR, extParam);
		} catch (CertificateException e) {
			throw new KgException(e, KgCertError.CERT_PWD_ERROR, extParam);
		} catch (IOException e) {
			throw new KgException(e, KgCertError.CERT_PWD_ERROR, extParam);
		}
		// 只取第一个别名
		try {
			// Only the first alias is used. An empty keystore throws NoSuchElementException, which
			// the catch below turns into SYSTEM_ERROR.
			String keyAlias = ks.aliases().nextElement().toString();
			PrivateKey privKey = (PrivateKey) ks.getKey(keyAlias, nPassword);
			Certificate cert = ks.getCertificate(keyAlias);

			// The certificate text is encoded with SIGNSN, so verifyCert and getCertificate must
			// receive the same SIGNSN to read it back.
			kgCertificate.setCertContext(Base64Util.encode(cert.getEncoded(),
					SystemParamter.CHARSET, signsn));

			CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();

			// Signs with SHA-256 as the digest, using the private key under that alias.
			signedDataGenerator.addSigner(privKey, (X509Certificate) cert,
					CMSSignedDataGenerator.DIGEST_SHA256);
			ArrayList<Certificate> list = new ArrayList<Certificate>();

			Certificate[] certificates = ks.getCertificateChain(keyAlias);
			// getCertificateChain returns null when the alias has no chain; that case is treated
			// as empty, and no certificates are bundled.
			int length = certificates == null ? 0 : certificates.length;
			for (int k = 0; k < length; k++) {
				list.add(certificates[k]);
			}

			CertStore certStore = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(list), "BC");
			signedDataGenerator.addCertificatesAndCRLs(certStore);

			// 对原文进行签名
			CMSProcessable content = new CMSProcessableByteArray(
					src.getBytes("UTF-8"));
			// Passing true embeds the source bytes in the blob, which the base verifySign reads
			// back through getSignedContent to compare with the summary.
			CMSSignedData signedData = signedDataGenerator.generate(content,
					true, "BC");

			// Encoded with no SIGNSN; setSignedData also records its length.
			kgCertificate.setSignedData(Base64Util.encode(
					signedData.getEncoded(), SystemParamter.CHARSET, null));
			return kgCertificate;

		} catch (Exception e) {
			throw new KgException(e, KgCertError.SYSTEM_ERROR, extParam);
		}

	}

}
