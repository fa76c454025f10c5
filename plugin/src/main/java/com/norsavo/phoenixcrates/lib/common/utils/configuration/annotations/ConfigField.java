package com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is read from and written to yaml.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigField {

    /**
     * The yaml path relative to the owner; empty means the field name in kebab case
     * ("displayName" is "display-name").
     */
    String path() default "";

    /**
     * Older paths tried in order when the path holds no value.
     */
    String[] legacyPaths() default {};

    /**
     * A list may be written as a single value when it has one element.
     */
    boolean compact() default false;

    /**
     * Empty strings are dropped when a list of strings is read.
     */
    boolean discardEmptyLines() default false;
}
