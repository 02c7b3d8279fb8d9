package com.kg.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate para refletir que o campo marcado não é serializado/
 * desserializado em JSON
 */
@Target( value = { ElementType.FIELD } )
@Retention( value = RetentionPolicy.RUNTIME )
public @interface NoJson {
}
