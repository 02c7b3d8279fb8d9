/*
 * Contract for signing text into a KgCertificate, checking that signature against the source text,
 * validating a certificate, and parsing one from encoded text. Every method also takes a map of
 * extra string parameters.
 */
package com.kg.services.cert;

import com.kg.services.base.beans.Result;
import com.kg.services.cert.beans.KgCertificate;

import java.security.cert.X509Certificate;
import java.util.Map;

public interface ICertSignature {

	boolean verifySign(KgCertificate kgCertificate, String src,
			Map<String, String> extParam);

	Result verifyCert(String certContext, Map<String, String> extParam);

	KgCertificate sign(String src, Map<String, String> extParam);
	
	X509Certificate getCertificate(String certContext, Map<String, String> extParam);

}
