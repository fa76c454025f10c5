/*
 * Runs Lite twice on the same folder and Premium twice, all in setUp, then checks the output,
 * files and database rows left behind. The Lite runs write a mysql config and edit the generated
 * example crate and key. They then give, place and open a crate, take a backup, and restart to
 * read the keys back. The Premium runs give keys to an offline player, then restart with that
 * player online. They use MariaDB only when the variable is set and otherwise keep the edition's
 * default database.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the editions keep across restarts of one server folder. Lite: its database (SQLite, whatever
 * config.yml says), a virtual key given and spent on a placed crate, the crate's placement, the
 * reward's global win count, and the backups. Premium without a licence: keys given to an offline
 * player wait in pending-keys.yml until they join, on the MariaDB that PC_TEST_MARIADB
 * ("host:port/database:user:password") names when set.
 */
class StorageIT {

    /**
     * When this is unset or empty, the MariaDB checks are skipped through an assumption while the
     * rest still run.
     */
    private static final String MARIADB = System.getenv("PC_TEST_MARIADB");

    private static ConsoleRun lite;
    private static ConsoleRun.Output liteFirst;
    private static ConsoleRun.Output liteRestarted;
    private static ConsoleRun.Output premiumFirst;
    private static ConsoleRun.Output premiumRestarted;

    @BeforeAll
    static void run() throws Exception {
        lite = new ConsoleRun("PhoenixCratesLite");
        Files.createDirectories(lite.data());
        // The config asks for mysql, so the sqlite start-up line shows that Lite overrides it.
        Files.writeString(lite.data().resolve("config.yml"), "database:\n  type: mysql\n");
        // This first run also writes the example crate and key files that edit() changes next.
        liteFirst = lite.run("crates resetKeyAll example1");
        // edit fails the test at once if the generated text is not there, rather than silently
        // leaving the file unchanged.
        edit(lite.data().resolve("crates/example1.yml"), "global-win-limit: -1", "global-win-limit: 10");
        edit(lite.data().resolve("keys/example1.yml"), "virtual: false", "virtual: true");
        // The key is virtual, so the 3 given keys are stored in player data. One right-click
        // opening spends 1, leaving the 2 that checkKeys must show after the restart.
        lite.run("@join Steve", "@op Steve", "crates giveKey example1 Steve 3", "crates giveCrate example1 Steve", "@place Steve 0 64 3",
                "@wait 500", "@right Steve 0 64 3", "@wait 6000", "crates backup", "@wait 1500");
        liteRestarted = lite.run("@join Steve", "crates checkKeys Steve");

        ConsoleRun premium = new ConsoleRun("PhoenixCrates");
        if (MARIADB != null && !MARIADB.isEmpty()) {
            // Splitting on ':' and '/' gives host, port, database, user and, when present,
            // password, so "h:1/d:u:p" becomes [h, 1, d, u, p].
            String[] spec = MARIADB.split("[:/]");
            Files.createDirectories(premium.data());
            // The pcit table prefix is what makes the later query look in pcit_player_table.
            Files.writeString(premium.data().resolve("config.yml"), "database:\n  type: mariadb\n  address: " + spec[0]
                    + "\n  port: " + spec[1] + "\n  name: " + spec[2] + "\n  username: " + spec[3] + "\n  password: '" + password(spec)
                    + "'\n  table-prefix: pcit\n");
        }
        premiumFirst = premium.run("@join Alex", "@quit Alex", "crates giveKey example1 Alex 2", "@wait 1000");
        premiumRestarted = premium.run("@join Alex", "@wait 3000", "@inv Alex");
    }

    private static String password(String[] spec) {
        // A spec with no fifth part means an empty password.
        return spec.length > 4 ? spec[4] : "";
    }

    private static void edit(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        assertTrue(text.contains(from), text);
        Files.writeString(file, text.replace(from, to));
    }

    @Test
    void liteForcesSqliteAndPremiumUsesMariaDb() throws Exception {
        assertTrue(liteFirst.text().contains("Initializing sqlite database provider..."), liteFirst.text());
        assertTrue(Files.isRegularFile(lite.data().resolve("database.db")));

        Assumptions.assumeTrue(MARIADB != null && !MARIADB.isEmpty(), "PC_TEST_MARIADB not set");
        assertTrue(premiumFirst.text().contains("Initializing mariadb database provider..."), premiumFirst.text());
        String[] spec = MARIADB.split("[:/]");
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://" + spec[0] + ":" + spec[1] + "/" + spec[2], spec[3], password(spec));
             PreparedStatement query = connection.prepareStatement("SELECT COUNT(*) FROM pcit_player_table WHERE PlayerName = ?")) {
            // The query uses "alex" in lower case, so the check expects the name to be stored in
            // lower case.
            query.setString(1, "alex");
            try (ResultSet rows = query.executeQuery()) {
                assertTrue(rows.next() && rows.getInt(1) == 1);
            }
        }
    }

    @Test
    void playerDataSurvivesRestart() {
        assertTrue(liteRestarted.after("crates checkKeys Steve").contains("- example1: 2"), liteRestarted.text());
    }

    @Test
    void bulkEditNeedsPremium() {
        assertTrue(liteFirst.after("crates resetKeyAll example1").contains("Key management commands is a Premium feature"), liteFirst.text());
    }

    @Test
    void pendingKeysReachOfflinePlayerOnJoin() {
        // The answer comes from the database thread: right after the command or during the wait.
        assertTrue((premiumFirst.after("crates giveKey example1 Alex 2") + premiumFirst.after("@wait 1000"))
                .contains("Gave 2 key(s) to Alex; they get them when they join."), premiumFirst.text());
        assertTrue(premiumRestarted.after("@inv Alex").contains("TRIPWIRE_HOOK x2 \"&aExample #1 Crate Key\""), premiumRestarted.text());
    }

    @Test
    void crateKeyAndLocationFilesAreReadBack() throws Exception {
        assertTrue(Files.readString(lite.data().resolve("locations.yml")).contains("world;0;64;3"));
        // The restarted run's start-up log has to report 3 keys and 1 crate read back from the
        // folder's files.
        assertTrue(liteRestarted.text().contains("Loaded 3 keys.") && liteRestarted.text().contains("Loaded 1 crates."), liteRestarted.text());
    }

    @Test
    void globalRewardWinsAreStored() throws Exception {
        // The SQLite file is read directly over JDBC. The single opening should have left one row
        // for example1 with a win count of 1.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + lite.data().resolve("database.db"));
             PreparedStatement query = connection.prepareStatement("SELECT * FROM _reward_global_stats WHERE CrateIdentifier = ?")) {
            query.setString(1, "example1");
            try (ResultSet rows = query.executeQuery()) {
                assertTrue(rows.next());
                assertEquals(1, rows.getInt("WinAmount"));
            }
        }
    }

    @Test
    void backupsOnVersionChangeAndOnCommand() throws Exception {
        try (Stream<Path> files = Files.list(lite.data().resolve("backups"))) {
            List<String> names = files.map(path -> path.getFileName().toString()).collect(Collectors.toList());
            // The first start has no recorded last version, which gives the update-unknown backup,
            // and the crates backup command gives the manual one.
            assertTrue(names.stream().anyMatch(name -> name.endsWith("_update-unknown-to-1.0.0.zip")), names.toString());
            assertTrue(names.stream().anyMatch(name -> name.endsWith("_manual.zip")), names.toString());
        }
    }
}
