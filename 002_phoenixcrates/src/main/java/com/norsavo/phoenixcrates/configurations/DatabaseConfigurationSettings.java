/*
 * Holds database connection and pool settings behind the DatabaseConfiguration interface. Lombok
 * generates a getter and a setter for every field. Each field names its configuration path through
 * @ConfigField, and its initializer is the value kept until something sets another. The defaults
 * select sqlite, with server-style address, port and credential values present alongside.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DatabaseConfigurationSettings implements DatabaseConfiguration {
    @ConfigField(path = "type")
    private String type = "sqlite";
    @ConfigField(path = "address")
    private String address = "localhost";
    @ConfigField(path = "name")
    private String name = "phoenixcrates_db";
    @ConfigField(path = "port")
    private int port = 3306;
    @ConfigField(path = "username")
    private String username = "phoenixuser";
    @ConfigField(path = "password")
    private String password = "phoenixpassword";
    @ConfigField(path = "table-prefix")
    private String tablePrefix = "pc";
    /**
     * Ampersand-separated key=value pairs, in the form of a JDBC URL query string.
     */
    @ConfigField(path = "jdbc-url-options")
    private String jdbcUrlOptions = "createDatabaseIfNotExist=true&useSSL=false&characterEncoding=UTF-8";

    /**
     * The "hikari." prefix groups the pool settings under one nested section. The timeout fields
     * are longs.
     */
    @ConfigField(path = "hikari.maximumPoolSize")
    private int maximumPoolSize = 20;
    @ConfigField(path = "hikari.minimumIdle")
    private int minimumIdle = 5;
    @ConfigField(path = "hikari.idleTimeout")
    private long idleTimeout = 600000;
    @ConfigField(path = "hikari.maxLifetime")
    private long maxLifetime = 1800000;
    @ConfigField(path = "hikari.connectionTimeout")
    private long connectionTimeout = 30000;
    @ConfigField(path = "hikari.fetch-timeout")
    private long fetchTimeout = 5000;
}
