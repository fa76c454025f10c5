/*
 * Runs one repository scenario against a real database through a connection pool. PlayerRow is
 * mapped to a prefixed table, rows are inserted, fetched by column, updated and checked, and then
 * PlayerRowV2, which maps the same table name with one more field, reads the old rows and deletes
 * one. The same scenario runs on SQLite every time and on MariaDB only when the environment
 * variable is set. The repositories read the running plugin through Utilities, so setUp writes the
 * test plugin into that static field and tearDown clears it.
 */
package com.norsavo.phoenixcrates.lib.common.services.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseService;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.Unique;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.testsupport.TestServer;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A model class becomes a table; rows are inserted, found, updated and deleted through
 * parameters; a new model field adds its column and keeps the rows. Runs on SQLite, and on MariaDB
 * when PC_TEST_MARIADB ("host:port/database:user:password") names a server.
 */
class DatabaseRepositoryTest {

    /**
     * rowsAndMigration drops a table named from getTablePrefix() + "_players", so this name has to
     * stay in step with that statement.
     */
    @DatabaseTable(name = "%prefix%_players")
    public static class PlayerRow implements ModelIdentifier {
        private final transient Object lock = new Object();
        /**
         * The id is generated on insert, and the scenario asserts that insertNow writes it back
         * onto the model.
         */
        @PrimaryKey @DatabaseField(autoIncrement = true) private int id;
        /**
         * This is the lookup column that fetchNowBy uses for single-row fetches.
         */
        @Unique @DatabaseField(size = 64) private String uniqueId;
        @DatabaseField private int amount;
        /**
         * Holds a JSON-like string that must come back from the database unchanged.
         */
        @DatabaseField(size = Integer.MAX_VALUE) private String keys;

        public PlayerRow() {
        }

        PlayerRow(String uniqueId, int amount, String keys) {
            this.uniqueId = uniqueId;
            this.amount = amount;
            this.keys = keys;
        }

        @Override public int getId() { return id; }
        @Override public void setId(int id) { this.id = id; }
        @Override public Object getLock() { return lock; }
    }

    /** The same table one version later: one more column. */
    @DatabaseTable(name = "%prefix%_players")
    public static class PlayerRowV2 implements ModelIdentifier {
        private final transient Object lock = new Object();
        @PrimaryKey @DatabaseField(autoIncrement = true) private int id;
        @Unique @DatabaseField(size = 64) private String uniqueId;
        @DatabaseField private int amount;
        @DatabaseField(size = Integer.MAX_VALUE) private String keys;
        /**
         * This is the only field PlayerRow lacks; rows written before it existed read back as 0.
         */
        @DatabaseField private long lastSeen;

        public PlayerRowV2() {
        }

        @Override public int getId() { return id; }
        @Override public void setId(int id) { this.id = id; }
        @Override public Object getLock() { return lock; }
    }

    private static TestServer.Plugin plugin;

    @BeforeAll
    static void setUp() throws Exception {
        plugin = TestServer.plugin("database", Map.of());
        // the repositories size their thread pool from the running plugin's settings
        Field instance = Utilities.class.getDeclaredField("pluginInstance");
        // getDeclaredField plus setAccessible allows the write even if the field isn't public. The
        // null target works because the field is static.
        instance.setAccessible(true);
        instance.set(null, plugin);
    }

    @AfterAll
    static void tearDown() throws Exception {
        Field instance = Utilities.class.getDeclaredField("pluginInstance");
        instance.setAccessible(true);
        // Clears the static so later tests in the same JVM don't see this plugin.
        instance.set(null, null);
    }

    private static void rowsAndMigration(DatabaseProvider provider) throws Exception {
        try (var connection = provider.getDataSource().getConnection(); var statement = connection.createStatement()) {
            // Dropping the table first makes every run start from PlayerRow's columns with no
            // rows. Without it, rows or the lastSeen column left by an earlier run would break the
            // counts below.
            statement.execute("DROP TABLE IF EXISTS `" + provider.getSettings().getTablePrefix() + "_players`");
        }
        DatabaseRepository<PlayerRow> repository = new DatabaseRepository<>(provider, PlayerRow.class);

        PlayerRow steve = new PlayerRow("steve-id", 3, "{\"gold\":2}");
        repository.insertNow(steve);
        assertTrue(steve.getId() > 0, "the generated id is set on the model");
        // Alex also has an amount of 3, so the fetch by amount must return both rows.
        repository.insertNow(new PlayerRow("alex-id", 3, "{}"));

        PlayerRow found = repository.fetchNowBy("uniqueId", "steve-id");
        assertEquals(3, found.amount);
        assertEquals("{\"gold\":2}", found.keys);
        assertEquals(2, repository.fetchAllNowBy("amount", 3).size());
        // If this value were pasted into the SQL text, the quoted OR clause would match every row.
        // Bound as a parameter, it matches no uniqueId, so the fetch yields null.
        assertNull(repository.fetchNowBy("uniqueId", "x' OR '1'='1"), "values are bound as parameters");

        steve.amount = 9;
        // updateNow returns a future; join blocks until it completes, so the fetch below sees the
        // new amount.
        assertTrue(repository.updateNow(steve).join());
        assertEquals(9, repository.fetchNowBy("uniqueId", "steve-id").amount);

        // A second repository over the same table, mapped by the class that has the extra column.
        DatabaseRepository<PlayerRowV2> upgraded = new DatabaseRepository<>(provider, PlayerRowV2.class);
        List<PlayerRowV2> rows = upgraded.fetchAllNow();
        assertEquals(2, rows.size(), "rows survive the new column");
        // Which row comes first isn't checked, since both rows are expected to read back 0.
        assertEquals(0L, rows.get(0).lastSeen);

        PlayerRowV2 alex = upgraded.fetchNowBy("uniqueId", "alex-id");
        // join waits for the delete, so the count that follows already reflects it.
        assertTrue(upgraded.deleteLater(alex).join());
        assertEquals(1, upgraded.fetchAllNow().size());
    }

    @Test
    void sqlite() throws Exception {
        DatabaseProvider provider = new DatabaseService().createProvider(plugin, DatabaseConfiguration.sqlite());
        try {
            rowsAndMigration(provider);
        } finally {
            // The provider is closed in finally, so its connections are released even when an
            // assertion fails.
            provider.close();
        }
    }

    @Test
    void mariadb() throws Exception {
        String spec = System.getenv("PC_TEST_MARIADB");
        // A missing variable skips the test rather than failing it.
        Assumptions.assumeTrue(spec != null && !spec.isEmpty(), "PC_TEST_MARIADB not set");
        // The value has the form "host:port/database:user:password". For example,
        // "host:3306/crates:user:pw" splits into [host, 3306/crates, user, pw], and the second
        // part splits into [3306, crates]. Without a password there are three parts, and the
        // password is empty.
        String[] parts = spec.split(":");
        String[] portAndName = parts[1].split("/");
        DatabaseConfiguration settings = new DatabaseConfiguration() {
            @Override public String getType() { return "MARIADB"; }
            @Override public String getAddress() { return parts[0]; }
            @Override public String getName() { return portAndName[1]; }
            @Override public int getPort() { return Integer.parseInt(portAndName[0]); }
            @Override public String getUsername() { return parts[2]; }
            @Override public String getPassword() { return parts.length > 3 ? parts[3] : ""; }
            // With this prefix the scenario drops and recreates pctest_players.
            @Override public String getTablePrefix() { return "pctest"; }
            @Override public int getMaximumPoolSize() { return 4; }
            @Override public int getMinimumIdle() { return 1; }
            @Override public long getIdleTimeout() { return 300000; }
            @Override public long getMaxLifetime() { return 1700000; }
            @Override public long getConnectionTimeout() { return 10000; }
            @Override public long getFetchTimeout() { return 5000; }
        };
        DatabaseProvider provider = new DatabaseService().createProvider(plugin, settings);
        try {
            rowsAndMigration(provider);
        } finally {
            provider.close();
        }
    }
}
