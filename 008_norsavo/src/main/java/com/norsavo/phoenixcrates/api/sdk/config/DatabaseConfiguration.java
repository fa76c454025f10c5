package com.norsavo.phoenixcrates.api.sdk.config;

import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

/**
 * View of database-related configuration values.
 */
public interface DatabaseConfiguration {

    /**
     * Fixed preset values. Username and password throw NotImplementedException, so code that reads
     * credentials must not do so for this preset. The timeouts are in milliseconds: 300000 is 5
     * minutes idle, 1700000 is about 28.3 minutes lifetime, 30000 is a 30 second connect and 5000
     * is a 5 second fetch. Minimum idle 5 is half of the pool maximum of 10.
     */
    static DatabaseConfiguration sqlite() {
        return new DatabaseConfiguration() {
            @Override public String getType() { return "SQLITE"; }
            @Override public String getAddress() { return "localhost"; }
            @Override public String getName() { return "phoenixtest_db"; }
            @Override public int getPort() { return 3306; }
            @Override public String getUsername() { throw new NotImplementedException(); }
            @Override public String getPassword() { throw new NotImplementedException(); }
            @Override public String getTablePrefix() { return ""; }
            @Override public int getMaximumPoolSize() { return 10; }
            @Override public int getMinimumIdle() { return 5; }
            @Override public long getIdleTimeout() { return 300000; }
            @Override public long getMaxLifetime() { return 1700000; }
            @Override public long getConnectionTimeout() { return 30000; }
            @Override public long getFetchTimeout() { return 5000; }
        };
    }

    /**
     * Returns the configured database type.
     */
    String getType();

    /**
     * Returns the configured database address.
     */
    String getAddress();

    /**
     * Returns the configured database name.
     */
    String getName();

    /**
     * Returns the configured database port.
     */
    int getPort();

    /**
     * Returns the configured database username.
     */
    String getUsername();

    /**
     * Returns the configured database password.
     */
    String getPassword();

    /**
     * Returns the configured table prefix.
     */
    String getTablePrefix();

    /**
     * Returns the additional JDBC URL options configured for this database.
     */
    default String getJdbcUrlOptions() { return ""; }

    /**
     * Returns the configured SQLite file path.
     */
    default String getSqliteFile() { return "database.db"; }

    /**
     * Returns the maximum connection pool size.
     */
    int getMaximumPoolSize();

    /**
     * Returns the minimum idle connections.
     */
    int getMinimumIdle();

    /**
     * Returns the idle timeout in milliseconds.
     */
    long getIdleTimeout();

    /**
     * Returns the max lifetime in milliseconds.
     */
    long getMaxLifetime();

    /**
     * Returns the connection timeout in milliseconds.
     */
    long getConnectionTimeout();

    /**
     * Returns the fetch timeout in milliseconds.
     */
    long getFetchTimeout();

}
