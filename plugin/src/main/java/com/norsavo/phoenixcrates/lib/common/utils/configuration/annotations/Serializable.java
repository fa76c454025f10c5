package com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class whose config fields are stored as one string, the field values joined by the separator
 * (nested objects in {}, lists in []).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Serializable {

    String separator() default ";";
}
