package com.norsavo.phoenixcrates.api.sdk.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime from a type to name its table. unique defaults to true.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DbTable {
    /**
     * Table name in the database. This attribute is mandatory.
     */
    String name();

    /**
     * Whether the entity is unique.
     */
    boolean unique() default true;
}
