/*
 * Opens a SQLite database file through a connection pool. connect() must run before
 * getDataSource() returns anything but null. close() does nothing if connect() never ran or the
 * pool is already closed. getFile() builds a new File from the same folder and setting that
 * connect() uses.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.database.provider;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixcrates.lib.hikari.HikariConfig;
import com.norsavo.phoenixcrates.lib.hikari.HikariDataSource;

import java.io.File;
import java.sql.SQLException;

/**
 * A SQLite file in the plugin's data folder (the configuration's sqlite file name). The pool holds
 * one connection, since SQLite lets one writer at a time in.
 */
public class SqliteProvider implements DatabaseProvider {

    private final DatabaseConfiguration settings;
    private final File dataFolder;
    private HikariDataSource dataSource;

    public SqliteProvider(DatabaseConfiguration settings, File dataFolder) {
        this.settings = settings;
        this.dataFolder = dataFolder;
    }

    @Override
    public void connect() {
        File file = new File(dataFolder, settings.getSqliteFile());
        // Creates the data folder and any subfolders named in the file setting. The mkdirs result
        // is not checked, and the database file itself is not created here.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.sqlite.JDBC");
        // The absolute path keeps the URL from depending on the server's working directory.
        config.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
        config.setMaximumPoolSize(1);
        // The timeout is passed through unchanged. Hikari reads it as milliseconds.
        config.setConnectionTimeout(settings.getConnectionTimeout());
        this.dataSource = new HikariDataSource(config);
    }

    @Override
    public void close() throws SQLException {
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.SQLITE;
    }

    @Override
    public DatabaseConfiguration getSettings() {
        return settings;
    }

    @Override
    public HikariDataSource getDataSource() {
        return dataSource;
    }

    public File getFile() {
        return new File(dataFolder, settings.getSqliteFile());
    }
}
