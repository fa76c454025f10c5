package com.norsavo.phoenixcrates.lib.common.services.services.database;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.hikari.HikariDataSource;

import java.sql.SQLException;

/**
 * A pool of connections to one database.
 */
public interface DatabaseProvider {

    void connect() throws Exception;

    void close() throws SQLException;

    DatabaseType getType();

    DatabaseConfiguration getSettings();

    /**
     * The pool, or null before connect().
     */
    HikariDataSource getDataSource();

    /**
     * The table's name with "%prefix%" replaced by the configured table prefix: "%prefix%_players"
     * with prefix "pc" gives "pc_players".
     */
    default String formatTableName(DatabaseTable table) {
        String prefix = getSettings() == null || getSettings().getTablePrefix() == null ? "" : getSettings().getTablePrefix();
        return table.name().replace("%prefix%", prefix);
    }
}
