/*
 * A runtime-visible field annotation that carries a text description; the TextInfoPosType
 * constants use it.
 */
package com.kg.services.base.beans.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解
 * 
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface KgAnnotation {
	public String desc();
}
