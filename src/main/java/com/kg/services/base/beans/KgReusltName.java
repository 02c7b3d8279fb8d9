/*
 * A typed key for values stored in a Result; the type parameter E fixes what Result.get returns,
 * and toString gives the key text.
 */
package com.kg.services.base.beans;

import com.kg.commons.KgObject;

import java.util.List;

/**
 * 返回值名称枚举类
 * 
 *
 * @param <E>
 */
public class KgReusltName<E> extends KgObject {

	private static final long serialVersionUID = 2020600806698363927L;

	private String key;

	/**
	 * Its values are lists of strings, stored under the text VALIDDATAERRORMSG.
	 */
	public static final KgReusltName<List<String>> RESULT_VALID_DATA_ERRORMSG=new KgReusltName<List<String>>("VALIDDATAERRORMSG");
	
	public KgReusltName(String key){
		this.key=key;
	}
	
	@Override
	public String toString() {
		return this.key;
	}
	
}
