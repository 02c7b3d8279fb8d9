/*
 * Concrete KgCertificate that keeps the encoded signature and certificate as they are set, along
 * with the signature's length.
 */
package com.kg.services.cert.beans;

public class KgServerCertificate extends KgCertificate{

	private static final long serialVersionUID = -410811583259743683L;
	
	private String signedData;
	private int signedLength;
	private String certContext;
	public String getSignedData() {
		return signedData;
	}
	/**
	 * Keeps signedLength in step with the text. A null argument throws NullPointerException on
	 * length(), and signedLength changes only through this setter.
	 */
	public void setSignedData(String signedData) {
		this.signedData = signedData;
		signedLength= signedData.length();
	}
	
	public int getSignedLength() {
		return signedLength;
	}
	public String getCertContext() {
		return certContext;
	}
	public void setCertContext(String certContext) {
		this.certContext = certContext;
	}

	@Override
	public String toString() {
		return "KgServerCertificate [signedData=" + signedData
				+ ", signedLength=" + signedLength + ", certContext="
				+ certContext + "]";
	}


}
