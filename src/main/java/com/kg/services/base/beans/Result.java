/*
 * Carries the outcome of an operation: an error flag, an optional code and message, and an
 * insertion-ordered map of extra values keyed by KgReusltName. put and get tie each value's type
 * to its key's type parameter, so callers read values back without casting.
 */
package com.kg.services.base.beans;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgObject;

import java.util.LinkedHashMap;

/**
 * 返回值类
 * 
 *
 */
public class Result extends KgObject {

	private static final long serialVersionUID = 642541289728079942L;

	private boolean			error		= false;
	private String				errMsg		= null;
	private String				errCode		= null;
	private LinkedHashMap<KgReusltName<?>, Object> praram		= new LinkedHashMap<KgReusltName<?>, Object>();

	public Result(boolean error) {
		this.error = error;
	}

	/**
	 * Sets the flag to true and copies the code and the message from the given error.
	 */
	public Result(KgCommonsError error) {
		this.error = true;
		this.errCode = error.getCode();
		this.errMsg = error.getMsg();
	}

	public String getErrCode() {
		return errCode;
	}

	public LinkedHashMap<KgReusltName<?>, Object> getPraram() {
		return praram;
	}

	public <T> void put(KgReusltName<T> reusltName, T obj) {
		praram.put(reusltName, obj);
	}

	/**
	 * The unchecked cast holds for values added through put; a missing key yields null.
	 */
	public <T> T get(KgReusltName<T> reusltName) {
		@SuppressWarnings("unchecked")
		T t = (T) praram.get(reusltName);
		return t;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public String toString() {
		return "Result [error=" + error + ", errMsg=" + errMsg + ", errCode=" + errCode + ", praram=" + praram + "]";
	}

	
}
