/*
 * Supplies a pooled connection source for a MariaDB database. connect builds a Hikari pool from
 * the DatabaseConfiguration, getDataSource hands that pool out, and close shuts it down.
 * getDataSource returns null until connect has run. Calling connect again replaces the field with
 * a new pool without closing the old one.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.database.provider;

import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixcrates.lib.hikari.HikariConfig;
import com.norsavo.phoenixcrates.lib.hikari.HikariDataSource;

import java.sql.SQLException;

public class MariaDBProvider implements DatabaseProvider {

    private final DatabaseConfiguration settings;
    private HikariDataSource dataSource;

    public MariaDBProvider(DatabaseConfiguration settings) {
        this.settings = settings;
    }

    @Override
    public void connect() {
        // Constructing HikariDataSource from a config starts the pool at once, so connection
        // errors surface in this call.
        dataSource = new HikariDataSource(generateProperties());
    }

    private HikariConfig generateProperties() {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + settings.getAddress() + ":" + settings.getPort() + "/" + settings.getName() + "?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=UTF-8");
        config.setUsername(settings.getUsername());
        config.setPassword(settings.getPassword());
        // These driver properties cache prepared statements, up to 250 per connection, for SQL up
        // to 2048 characters long.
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
        // Hikari logs a possible leak when a connection stays borrowed longer than 60,000 ms.
        config.setLeakDetectionThreshold(60_000);
        return config;
    }

    @Override
    public void close() throws SQLException {
        // The null check covers close before connect, and the isClosed check turns a second close
        // into a no-op.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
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

}
