/*
 * Collects several exceptions into one unchecked exception. KgException's wrapping constructor
 * reads the protected list directly to merge the error codes of its KgException entries. The
 * static isNotEmpty treats a null collector as empty.
 */
package com.kg.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个异常的抛出
 *
 */
public class KgValidException extends RuntimeException {
	private static final long serialVersionUID = -6551713350275552394L;

  protected List<Exception> throwables = new ArrayList();
  
  
  public void add(Exception e) {
    this.throwables.add(e);
  }
  
  
  public boolean isNotEmpty(){
	  return this.throwables.size()!=0;
  }
  
  /**
   * 是否不为空
   */
  public static boolean isNotEmpty(KgValidException multiException) {
	  if (multiException != null)
	      return multiException.isNotEmpty();
	  return false;
  }

  @Override
  public String toString()
  {
    return "KgMultiException [throwables=" + this.throwables + "]";
  }
}
