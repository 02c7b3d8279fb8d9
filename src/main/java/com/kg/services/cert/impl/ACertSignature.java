/*
 * Shared base for the signature classes. verifySign checks a CMS signed-data blob that carries its
 * own content and signer certificates, and getCertificate turns encoded certificate text into an
 * X509Certificate. Subclasses decode their inputs to bytes and delegate here, and any failure
 * during verification yields false rather than an exception.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.SystemParamter;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertError;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class ACertSignature implements ICertSignature {

	public boolean verifySign(byte[] signData, String summary) {
		// Registered on every call so the "BC" provider name used below resolves;
		// Security.addProvider ignores a repeat registration of the same provider.
		Security.addProvider(new BouncyCastleProvider());// 加入bouncycastle安全提供者
		try {
			CMSSignedData s = new CMSSignedData(signData);
			// 调用getSignedContent().getContent()得到这次签名的原文，
			// 按utf8编码转换成字符串
			String signatureValue = new String(
					(byte[]) s.getSignedContent().getContent(),
					"UTF-8");

			// The blob must embed its content. The check fails unless that content, read as UTF-8,
			// equals summary exactly. A detached signature gives null content, which ends in the
			// catch.
			if (!summary.equals(signatureValue)) {

				return false;
			}

			CertStore certs = s.getCertificatesAndCRLs("Collection", "BC");
			SignerInformationStore signers = s.getSignerInfos();
			Collection<?> signerCollection = signers.getSigners();
			// With no signers there is nothing to prove, so an empty store counts as a failure
			// rather than a pass.
			if (signerCollection.isEmpty()) {
				return false;
			}
			Iterator<?> it = signerCollection.iterator();
			// Each signer must verify against the first certificate that matches its identifier,
			// and one failure rejects the whole blob.
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				Collection<?> certCollection = certs.getCertificates(signer
						.getSID());
				if (certCollection.isEmpty()) {
					return false;
				}
				X509Certificate cert = (X509Certificate) certCollection
						.iterator().next();
				if (!signer.verify(cert, "BC")) {
					return false;
				}
			}

		} catch (Exception e) {

			// Parse, encoding, provider and verification errors all collapse to false.
			return false;
		}

		return true;

	}

	public X509Certificate getCertificate(String certContext,
			Map<String, String> extParam) {
		// SIGNSN from extParam is passed to Base64Util.decode as its third argument; a null
		// extParam throws before decoding.
		String signsn = extParam.get("SIGNSN");

		byte[] certData = Base64Util.decode(certContext, SystemParamter.CHARSET,signsn);
		CertificateFactory certificatefactory;
		try {
			certificatefactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			// Factory and parse failures are rethrown as KgException with SYSTEM_ERROR, carrying
			// the input text and parameters.
			throw new KgException(e, KgCertError.SYSTEM_ERROR, certContext,extParam);
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(certData);
		X509Certificate certificate;
		try {
			certificate = (X509Certificate) certificatefactory
					.generateCertificate(bis);
			return certificate;
		} catch (CertificateException e) {
			throw new KgException(e, KgCertError.SYSTEM_ERROR, certContext,extParam);
		}
	}

}
