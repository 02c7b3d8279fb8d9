package com.kg.commons;

import java.io.Serializable;

/**
 * Empty serializable type that only fixes a serialVersionUID.
 */
public class KgObject implements Serializable{

	/**
	 * 可序列化的类
	 */
	private static final long serialVersionUID = 2592123295815204206L;
	
	

}
