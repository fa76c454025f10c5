package com.norsavo.phoenixcrates.lib.common.services.services.database;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.lib.common.services.services.database.provider.MariaDBProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.provider.MysqlProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.provider.SqliteProvider;

/**
 * Creates connected database providers from a database configuration.
 */
public class DatabaseService {

    /**
     * The provider for the configuration's type (SQLITE, MYSQL or MARIADB, any case), already
     * connected. SQLite keeps its file in the plugin's data folder.
     */
    public DatabaseProvider createProvider(Plugin plugin, DatabaseConfiguration configuration) throws Exception {
        DatabaseType type = DatabaseType.fromName(configuration.getType());
        DatabaseProvider provider;
        switch (type) {
            case MYSQL:
                provider = new MysqlProvider(configuration);
                break;
            case MARIADB:
                provider = new MariaDBProvider(configuration);
                break;
            default:
                provider = new SqliteProvider(configuration, plugin.getDataFolder());
                break;
        }
        provider.connect();
        return provider;
    }
}
