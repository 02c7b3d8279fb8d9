/*
 * Unchecked exception carrying an insertion-ordered set of KgCommonsError values plus the
 * arguments of the failed call. When it wraps a cause, a KgException cause shares its error set,
 * and a KgValidException cause contributes the errors of its KgException children. Any other cause
 * is kept so that its message appears in toString. getMsg reports the message of the first error
 * in the set.
 */
package com.kg.commons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 系统的异常
 * 
 */
public class KgException extends RuntimeException {
	private static final long serialVersionUID = -6551713350275552394L;
	/**
	 * 错误类型
	 */
	protected Set<KgCommonsError> errors = new LinkedHashSet();
	private List<Object> invokeParam = new ArrayList();// 调用的参数
	private Throwable oriThrow = null;

	/**
	 * A null type is recorded as SYSTEM_ERROR by putType.
	 */
	public KgException(KgCommonsError type) {
		putType(type);
	}
	public KgException(KgCommonsError type,Object ...param) {
		for(Object o:param){
			this.invokeParam.add(o);
		}
		putType(type);
	}

	public KgException(Throwable e, KgCommonsError type,Object ...param) {
		super(e);
		setPropt(e, type);
		for(Object o:param){
			this.invokeParam.add(o);
		}
	}

	private void setPropt(Throwable e, KgCommonsError type) {
		if (e instanceof KgException)
			this.errors = ((KgException) e).errors;
		else if (e instanceof KgValidException) {
			KgValidException multiException = (KgValidException) e;
			// Each child that is not a KgException adds type once, since the set drops duplicates.
			// A KgValidException with no children adds nothing, which leaves errors empty and
			// makes getMsg return null.
			for (Exception t : multiException.throwables) {
				if ((t instanceof KgException))
					this.errors.addAll(((KgException) t).errors);
				else
					putType(type);
			}
		} else {
			this.oriThrow = e;
			putType(type);
		}
	}

	protected void putType(KgCommonsError type) {
		if (type == null)
			this.errors.add(KgCommonsError.SYSTEM_ERROR);
		else
			this.errors.add(type);
	}

	public String getErrorsByString() {
		return this.errors.toString();
	}

	public Set<KgCommonsError> getErrors() {
		return this.errors;
	}

	public String getMsg() {
		Iterator<KgCommonsError> iterator = this.errors.iterator();
		// The LinkedHashSet yields the earliest added error first.
		if (iterator.hasNext()) {
			KgCommonsError err = iterator.next();
			return err.getMsg();
		}
		return null;
	}

	@Override
	public String toString() {
		// The invoke parameters and the original throwable's message are appended only when
		// present.
		return KgException.class.getCanonicalName() + " [err=" + getErrorsByString() + "]" + (this.invokeParam.size()>0?"\r\n invoke param:"+this.invokeParam+"":"")+(this.oriThrow != null ? "\r\n" + this.oriThrow.getMessage() : "");
	}

	public boolean isUnanticipate() {
		// Identity check against the shared constant, which includes the fallback added for a null
		// type.
		return this.errors.contains(KgCommonsError.SYSTEM_ERROR);
	}
}
