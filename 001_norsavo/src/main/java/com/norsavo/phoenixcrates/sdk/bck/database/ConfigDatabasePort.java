package com.norsavo.phoenixcrates.sdk.bck.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for configuration fields representing the port for a database connection.
 * <p>
 *   The DatabaseHandler will automatically inject the value for plugins when creating a builder for
 *   {@link com.norsavo.phoenixcrates.sdk.bck.database.adapter.DatabaseConnectionAdapter}s.
 * </p>
 *
 * <p>
 *   If your config is correctly set up, it will populate the necessary fields for the
 *   {@link com.norsavo.phoenixcrates.sdk.bck.database.config.DatabaseConfig} object for database connection.
 * </p>
 *
 * @see com.norsavo.phoenixcrates.sdk.bck.database.DatabaseHandler
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigDatabasePort {}
