/*
 * Abstract holder of a signature as encoded text, plus the encoded signer certificate.
 */
package com.kg.services.cert.beans;

import com.kg.commons.KgObject;

public abstract class KgCertificate extends KgObject {

	private static final long serialVersionUID = -5272668181533290872L;
	
	public abstract String getSignedData();
	public abstract String getCertContext();

}
