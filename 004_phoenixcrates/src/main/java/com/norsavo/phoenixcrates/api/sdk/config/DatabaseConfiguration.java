/*
 * Describes the connection and pool settings that a database layer reads through thirteen getters,
 * and supplies one ready-made SQLite instance through a static factory. Callers get values only by
 * calling these getters, so an implementation may compute a value when asked or refuse it by
 * throwing, as the SQLite instance does for credentials.
 */
package com.norsavo.phoenixcrates.api.sdk.config;

import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

public interface DatabaseConfiguration {

    /**
     * Each call builds a new anonymous instance from fixed literals and reads nothing from files,
     * so changing a value here changes it for every caller of sqlite().
     */
    static DatabaseConfiguration sqlite() {
        return new DatabaseConfiguration() {
            @Override
            public String getType() {
                return "SQLITE";
            }

            @Override
            public String getAddress() {
                return "localhost";
            }

            @Override
            public String getName() {
                return "phoenixtest_db";
            }

            @Override
            public int getPort() {
                return 3306;
            }

            @Override
            public String getUsername() {
                // Both credential getters throw NotImplementedException, so code given this
                // instance must not ask it for a username or password.
                throw new NotImplementedException();
            }

            @Override
            public String getPassword() {
                throw new NotImplementedException();
            }

            @Override
            public String getTablePrefix() {
                return "";
            }

            @Override
            public int getMaximumPoolSize() {
                // Pool bounds: the maximum of 10 stays above the minimum idle count of 5.
                return 10;
            }

            @Override
            public int getMinimumIdle() {
                return 5;
            }

            @Override
            public long getIdleTimeout() {
                return 300_000;
            }

            @Override
            public long getMaxLifetime() {
                return 1_700_000;
            }

            @Override
            public long getConnectionTimeout() {
                return 30_000;
            }

            @Override
            public long getFetchTimeout() {
                return 5_000;
            }
        };
    }

    String getType();

    String getAddress();

    String getName();

    int getPort();

    String getUsername();

    String getPassword();

    String getTablePrefix();

    int getMaximumPoolSize();

    int getMinimumIdle();

    long getIdleTimeout();

    long getMaxLifetime();

    long getConnectionTimeout();

    long getFetchTimeout();
}
