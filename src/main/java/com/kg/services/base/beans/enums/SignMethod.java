/*
 * Chooses whether a seal is looked up by index or by name.
 */
package com.kg.services.base.beans.enums;

/**
 * 印章获取方式
 * 
 *
 */
public enum SignMethod {

	GETSIGN_BY_INDEX, GETSIGN_BY_NAME;

}
