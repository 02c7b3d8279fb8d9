/*
 * Enumerates the four certificate kinds CLIENT, SERVER, KEY and THIRDPARTY.
 */
package com.kg.services.cert;

public enum CertType {
	CLIENT,SERVER,KEY,THIRDPARTY
}
