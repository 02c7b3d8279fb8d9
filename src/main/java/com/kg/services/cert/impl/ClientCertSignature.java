/*
 * Recovers the signer certificate for client signatures from the CMS blob held in extParam under
 * SignedData, rather than from certContext. When that blob does not parse as CMS, it falls back to
 * decoding certContext through the inherited getCertificate. Signing and verification are
 * inherited from KeyCertSignature.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ClientCertSignature extends KeyCertSignature {
	@Override
	public X509Certificate getCertificate(String certContext,
			Map<String, String> extParam) {
		Security.addProvider(new BouncyCastleProvider());// 加入bouncycastle安全提供者
		String p = extParam.get("SignedData");
		// The SignedData text is decoded with iso-8859-1 and no SIGNSN, unlike the certContext
		// path.
		byte[] b = Base64Util.decode(p, "iso-8859-1", null);

		CMSSignedData s = null;
		try {
			s = new CMSSignedData(b);
		} catch (CMSException e) {
			return super.getCertificate(certContext, extParam);
		}

		CertStore certs = null;
		try {
			certs = s.getCertificatesAndCRLs("Collection", "BC");// 加载证书
			SignerInformationStore signers = s.getSignerInfos();
			Iterator<?> k = signers.getSigners().iterator();
			while (k.hasNext()) {
				SignerInformation signer = (SignerInformation) k.next();
				// 取文件中每次签名对应的证书
				Collection<?> certCollection = certs.getCertificates(signer
						.getSID());
				// The first signer whose identifier matches a bundled certificate wins, and later
				// signers are not examined.
				if (!certCollection.isEmpty()) {
					X509Certificate cert = (X509Certificate) certCollection
							.iterator().next();
					return cert;
					
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// Store and provider errors become CERT_DATA_ERROR, carrying the raw SignedData text.
			throw new KgException(KgCommonsError.CERT_DATA_ERROR, p);
		} catch (NoSuchProviderException e) {
			throw new KgException(KgCommonsError.CERT_DATA_ERROR, p);
		} catch (CMSException e) {
			throw new KgException(KgCommonsError.CERT_DATA_ERROR, p);
		} catch (CertStoreException e) {
			throw new KgException(KgCommonsError.CERT_DATA_ERROR, p);
		}
		// Reached when no signer has a matching certificate, including a blob with no signers at
		// all.
		return null;

	}
}
