package com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field stored as a column named after it with its first letter capitalized ("uniqueId" is
 * column "UniqueId").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    /**
     * Filled by the database on insert.
     */
    boolean autoIncrement() default false;

    /**
     * The text length of a string column; 0 means the default (255).
     */
    int size() default 0;
}
