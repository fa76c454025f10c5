/*
 * Builds and holds a HikariCP connection pool for a MariaDB database, using the settings in a
 * DatabaseConfiguration. The constructor only stores the settings. connect() turns them into a
 * HikariConfig through generateProperties() and creates the pool, and close() shuts the pool down.
 * getDataSource() returns null until connect() has run.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.database.provider;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixcrates.lib.hikari.HikariConfig;
import com.norsavo.phoenixcrates.lib.hikari.HikariDataSource;

import java.sql.SQLException;

public class MariaDBProvider implements DatabaseProvider {

    private final DatabaseConfiguration settings;

    private HikariDataSource dataSource;

    @Override
    public void connect() {
        // The settings are read here, at connect time, not when the provider is constructed.
        this.dataSource = new HikariDataSource(this.generateProperties());
    }

    private HikariConfig generateProperties() {
        HikariConfig config = new HikariConfig();

        config.setJdbcUrl("jdbc:mysql://" + settings.getAddress() + ":" + settings.getPort() + "/" + settings.getName() + "?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=UTF-8");
        config.setUsername(settings.getUsername());
        config.setPassword(settings.getPassword());

        // These driver options turn on statement and metadata caching and TCP keep-alive. The
        // cache holds up to 250 statements, each with SQL text of up to 2048 characters.
        config.addDataSourceProperty("cachePrepStmts", true);
        config.addDataSourceProperty("prepStmtCacheSize", 250);
        config.addDataSourceProperty("prepStmtCacheSqlLimit", 2048);
        config.addDataSourceProperty("useServerPrepStmts", true);
        config.addDataSourceProperty("cacheResultSetMetadata", true);
        config.addDataSourceProperty("tcpKeepAlive", true);

        config.setMaximumPoolSize(settings.getMaximumPoolSize());
        config.setMinimumIdle(settings.getMinimumIdle());
        config.setIdleTimeout(settings.getIdleTimeout());
        config.setMaxLifetime(settings.getMaxLifetime());
        config.setConnectionTimeout(settings.getConnectionTimeout());
        // In milliseconds: a connection kept out of the pool for more than 60 seconds is reported
        // as a possible leak.
        config.setLeakDetectionThreshold(60_000);

        return config;
    }

    @Override
    public void close() throws SQLException {
        // The null check lets close() run before connect(). The isClosed check turns a repeated
        // close into a no-op.
        if (this.dataSource != null && !this.dataSource.isClosed()) {
            this.dataSource.close();
        }
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.MARIADB;
    }

    @Override
    public DatabaseConfiguration getSettings() {
        return settings;
    }

    @Override
    public HikariDataSource getDataSource() {
        return dataSource;
    }

    public MariaDBProvider(DatabaseConfiguration settings) {
        this.settings = settings;
    }
}
