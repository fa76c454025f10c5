/*
 * Pulls ExcellentCrates player data out of its SQL store into a migration plan. read(plan) loads
 * the database settings and rejects a table prefix that has characters other than letters, digits
 * and underscore. For SQLite it also checks that the file exists, then opens one connection, which
 * try-with-resources closes when the reads finish. The users table is read first into an
 * insertion-ordered map keyed by player UUID. Reward-limit rows then attach to those players or
 * become global wins, and the legacy reward-data table adds only global wins. Problems are
 * recorded as notes on the shared report.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlayer;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedRewardProgress;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads ExcellentCrates' SQL player data (users and reward limits) into the migration plan,
 * over a short-lived JDBC connection.
 */
public final class EcDatabase {

    private final File folder;
    private final MigrationReport report;

    public EcDatabase(File folder, MigrationReport report) {
        this.folder = folder;
        this.report = report;
    }

    public void read(MigrationPlan plan) {
        Settings settings = Settings.read(folder);
        // The prefix is concatenated straight into the SELECT statements, so only names made of
        // letters, digits and underscores are used. Anything else is noted and no table is read.
        if (!settings.getPrefix().matches("[A-Za-z0-9_]+")) {
            report.note("player-data-unreadable", "%reason%", "Table_Prefix '" + settings.getPrefix() + "'");
            return;
        }
        // Only SQLite needs a local file. Checking it first reports a missing file by its path
        // rather than as a connection failure.
        if (settings.isSqlite() && !settings.getSqliteFile(folder).isFile()) {
            report.note("player-data-missing", "%path%", settings.getSqliteFile(folder).getPath());
            return;
        }
        // A failure in the users table escapes readUsers and ends the whole read here, and so does
        // a missing JDBC driver class. The other two tables catch their own errors and are skipped
        // one by one.
        try (Connection connection = settings.connect(folder)) {
            read(connection, settings.getPrefix(), plan);
        } catch (SQLException | ClassNotFoundException e) {
            report.note("player-data-unreadable", "%reason%", e.getMessage());
        }
    }

    /**
     * Order matters: users go into the map first, so a reward-limit row for a known UUID attaches
     * to that player's entry, and only an unknown UUID creates a new nameless player. Players
     * reach the plan in map order, users-table order first, and those whose isEmpty reports true
     * are left out.
     */
    public void read(Connection connection, String prefix, MigrationPlan plan) throws SQLException {
        Map<UUID, PlannedPlayer> players = new LinkedHashMap<>();
        readUsers(connection, prefix + "_users", players);
        readRewardLimits(connection, prefix + "_reward_limits", players, plan);
        readLegacyGlobalLimits(connection, prefix + "_reward_data", plan);
        for (PlannedPlayer player : players.values()) {
            if (!player.isEmpty()) {
                plan.getPlayers().add(player);
            }
        }
    }

    /**
     * Reads every row with SELECT *, so optional columns are probed through the lower-cased column
     * set and passed as null when absent. Rows whose uuid does not parse as a UUID are skipped,
     * and a repeated UUID replaces the earlier entry.
     */
    private void readUsers(Connection connection, String table, Map<UUID, PlannedPlayer> players) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT * FROM " + table)) {
            Set<String> columns = columns(result);
            while (result.next()) {
                UUID uniqueId = EcUserDataParser.parseHolder(result.getString("uuid"));
                if (uniqueId == null) {
                    continue;
                }
                players.put(uniqueId, EcUserDataParser.parseUser(
                        uniqueId,
                        columns.contains("name") ? result.getString("name") : null,
                        columns.contains("keys") ? result.getString("keys") : null,
                        columns.contains("keysonhold") ? result.getString("keysOnHold") : null,
                        columns.contains("cratedata") ? result.getString("crateData") : null));
            }
        }
    }

    /**
     * Each row becomes one reward progress with lower-cased crate and reward ids. Rows without a
     * crate or reward id are dropped, as are rows with an amount of zero or less. Because amount
     * goes through number, "3.0" gives 3, and non-numeric text gives 0, so that row is dropped.
     */
    private void readRewardLimits(Connection connection, String table,
                                  Map<UUID, PlannedPlayer> players, MigrationPlan plan) {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT * FROM " + table)) {
            while (result.next()) {
                String crateId = lower(result.getString("crateId"));
                String rewardId = lower(result.getString("rewardId"));
                String holder = result.getString("holder");
                int rolls = (int) number(result.getString("amount"));
                long resetDate = number(result.getString("resetDate"));
                if (crateId == null || rewardId == null || rolls <= 0) {
                    continue;
                }
                PlannedRewardProgress progress = new PlannedRewardProgress(crateId, rewardId, rolls, resetDate);
                UUID uniqueId = EcUserDataParser.parseHolder(holder);
                if (uniqueId == null) {
                    // A holder that is not a UUID is a global limit, not tied to a player.
                    plan.getGlobalWins().add(progress);
                } else {
                    players.computeIfAbsent(uniqueId, id -> new PlannedPlayer(id, null))
                            .getRewardProgress().add(progress);
                }
            }
        } catch (SQLException e) {
            // A missing or unreadable table is noted and skipped.
            report.note("player-data-table-skipped", "%table%", table, "%reason%", e.getMessage());
        }
    }

    /**
     * Reads the older reward-data table only when it exists and has a rewardData column. Each
     * row's JSON blob is parsed into a global win, and rows that parse to null are skipped.
     */
    private void readLegacyGlobalLimits(Connection connection, String table, MigrationPlan plan) {
        if (!hasTable(connection, table)) {
            return;
        }
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT * FROM " + table)) {
            if (!columns(result).contains("rewarddata")) {
                return; // no legacy reward data column
            }
            while (result.next()) {
                PlannedRewardProgress progress = EcUserDataParser.parseLegacyLimit(
                        String.valueOf(result.getString("crateId")),
                        String.valueOf(result.getString("rewardId")),
                        result.getString("rewardData"));
                if (progress != null) {
                    plan.getGlobalWins().add(progress);
                }
            }
        } catch (SQLException e) {
            report.note("player-data-table-skipped", "%table%", table, "%reason%", e.getMessage());
        }
    }

    /**
     * Scans the connection's table list case-insensitively, since the stored name may differ in
     * case from prefix plus suffix. If the metadata query itself fails the answer is true, so the
     * caller still tries the SELECT and any error is noted there.
     */
    private static boolean hasTable(Connection connection, String table) {
        try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
            while (tables.next()) {
                if (table.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            return true; // cannot tell -> attempt the read
        }
    }

    /**
     * JDBC column indexes start at 1. Labels are lower-cased with the root locale so presence
     * checks do not depend on how the database reports case.
     */
    private static Set<String> columns(ResultSet result) throws SQLException {
        ResultSetMetaData meta = result.getMetaData();
        Set<String> columns = new HashSet<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.add(meta.getColumnLabel(i).toLowerCase(Locale.ROOT));
        }
        return columns;
    }

    private static String lower(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Parses through double so integer, decimal and exponent forms are all accepted, then
     * truncates toward zero, so "2.9" gives 2. Null or non-numeric text gives 0.
     */
    private static long number(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The database section of engine.yml / config.yml. */
    @Getter
    public static final class Settings {

        private final String type;
        private final String prefix;
        private final String sqliteFileName;
        private final String host;
        private final String database;
        private final String username;
        private final String password;
        private final String options;

        /**
         * A null section, when neither file has a Database block, gives every default. Type is
         * upper-cased so mysql in any case matches. Options default to an empty string without a
         * section, but to a query string when the section exists and lacks the key.
         */
        private Settings(ConfigurationSection section) {
            this.type = section == null ? "SQLITE" : section.getString("Type", "SQLITE").toUpperCase(Locale.ROOT);
            this.prefix = section == null ? "excellentcrates" : section.getString("Table_Prefix", "excellentcrates");
            this.sqliteFileName = section == null ? "data.db" : section.getString("SQLite.FileName", "data.db");
            this.host = section == null ? "localhost:3306" : section.getString("MySQL.Host", "localhost:3306");
            this.database = section == null ? "minecraft" : section.getString("MySQL.Database", "minecraft");
            this.username = section == null ? "root" : section.getString("MySQL.Username", "root");
            this.password = section == null ? "" : section.getString("MySQL.Password", "");
            this.options = section == null ? "" : section.getString("MySQL.Options", "?allowPublicKeyRetrieval=true&useSSL=false");
        }

        /**
         * The Database section of engine.yml wins when present. Otherwise the one in config.yml is
         * used; it may be null, and the constructor turns null into defaults.
         */
        public static Settings read(File folder) {
            YamlConfiguration engine = EcConfigReader.load(new File(folder, "engine.yml"));
            if (engine.isConfigurationSection("Database")) {
                return new Settings(engine.getConfigurationSection("Database"));
            }
            return new Settings(EcConfigReader.load(new File(folder, "config.yml")).getConfigurationSection("Database"));
        }

        /**
         * Any type other than MYSQL, unknown values included, is treated as SQLite.
         */
        public boolean isSqlite() {
            return !type.equals("MYSQL");
        }

        public File getSqliteFile(File folder) {
            return new File(folder, sqliteFileName);
        }

        public Connection connect(File folder) throws SQLException, ClassNotFoundException {
            if (isSqlite()) {
                Class.forName("org.sqlite.JDBC");
                return DriverManager.getConnection("jdbc:sqlite:" + getSqliteFile(folder).getAbsolutePath());
            }
            try {
                // The newer Connector/J class name is tried first and the older one as a fallback.
                // If neither loads, the ClassNotFoundException reaches read(plan) and is noted.
                Class.forName("com.mysql.cj.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                Class.forName("com.mysql.jdbc.Driver");
            }
            return DriverManager.getConnection(
                    "jdbc:mysql://" + host + "/" + database + options, username, password);
        }
    }
}
