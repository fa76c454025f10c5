/*
 * Starts the Premium plug-in once through ConsoleRun with no reachable licence API and runs one
 * script. Each test then finds its command's reply in the captured output with
 * LiteCommandsIT.answer. The script depends on its order. Players join, quit and receive keys
 * before the lines that check them. Every locked name runs last as "crates <name>". The run stops
 * early unless the output reports the limited mode.
 */
package com.norsavo.phoenixcrates.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /crates nodes of the Premium edition without a licence: the licence API can't be reached, so
 * it runs in its limited mode, where the key and support nodes work and 16 other names answer with
 * the locked notice. Before the start, the data folder gets a virtual key "vip", a physical key
 * "gold" and the payKey command switched on in config.yml.
 */
class LimitedModeCommandsIT {

    /**
     * The 16 names expected to answer the locked notice; they are appended after the script, and
     * the count of "Locked" lines in the listing must match this size.
     */
    private static final List<String> LOCKED = List.of(
            "open", "preview", "editor", "editCrate", "editKey", "giveCrate", "giveCrateAll", "giveReward",
            "giveRandomReward", "addons", "simulate", "testOpen", "brokenRewards", "migrate", "placeCrate", "attachCrate");

    private static ConsoleRun premium;
    private static ConsoleRun.Output out;

    @BeforeAll
    static void run() throws Exception {
        // ConsoleRun's folder name; the backup path asserted later uses the same name.
        premium = new ConsoleRun("PhoenixCrates");
        // Written before the run so the plug-in reads them at start.
        Path keys = Files.createDirectories(premium.data().resolve("keys"));
        Files.writeString(keys.resolve("vip.yml"), "identifier: vip\nvirtual: true\n");
        Files.writeString(keys.resolve("gold.yml"), "identifier: gold\nvirtual: false\n");
        Files.writeString(premium.data().resolve("config.yml"), "commands:\n  pay-key:\n    enabled: true\n");

        // Carl joins and quits at once, so the server knows him but he is offline for "giveKey
        // gold Carl". The @wait 2500 after he rejoins leaves time for the held keys to be
        // delivered.
        String[] script = {
                "crates",
                "@join Steve", "@join Alex", "@join Carl", "@quit Carl",
                "@op Steve",
                "crates giveKey gold Steve 2", "@wait 200",
                "crates giveKeyAll gold 1", "@wait 300",
                "crates takeKey gold Steve 1", "@wait 200",
                "@inv Steve gold",
                "crates setKey vip Steve 5", "@wait 300",
                "crates setKey gold Steve 5",
                "crates checkKeys Steve", "@wait 300",
                "@cmd Steve paykey vip Alex 2", "@wait 300",
                "crates checkKeys Alex", "@wait 300",
                "@cmd Steve crates virtualKeys", "@wait 1000",
                "@menu Steve keys", "@close Steve",
                "crates giveKey gold Carl 2", "@wait 500",
                "@join Carl", "@wait 2500",
                "@inv Carl gold", "@messages Carl",
                "crates giveKey gold Nobody 1", "@wait 300",
                "crates reload", "@wait 3000",
                "crates backup", "@wait 1000",
                "crates doctor", "@wait 500",
                "crates setOpenings Steve example1 3"};
        // Script lines first, then one "crates <name>" line for each locked name.
        String[] lines = new String[script.length + LOCKED.size()];
        System.arraycopy(script, 0, lines, 0, script.length);
        for (int i = 0; i < LOCKED.size(); i++) {
            lines[script.length + i] = "crates " + LOCKED.get(i);
        }
        out = premium.run(lines);
        // Fails at once with the whole output when the plug-in did not enter its limited mode.
        assertTrue(out.text().contains("Running in limited mode"), out.text());
    }

    private static void assertAnswer(String line, String... parts) {
        String answer = LiteCommandsIT.answer(out, line);
        for (String part : parts) {
            assertTrue(answer.contains(part), "'" + line + "' answered:\n" + answer);
        }
    }

    @Test
    void giveKeyWorksInLimitedMode() {
        assertAnswer("crates giveKey gold Steve 2", "[to Steve] You received 2 Crate Key.", "Gave 2 key(s) to Steve.");
    }

    @Test
    void giveKeyAllWorksInLimitedMode() {
        // Carl has quit by then, so only Steve and Alex are checked.
        assertAnswer("crates giveKeyAll gold 1", "[to Steve] You received 1 Crate Key.", "[to Alex] You received 1 Crate Key.", "Gave 1 key(s) to everyone.");
    }

    @Test
    void takeKeyWorksInLimitedMode() {
        assertAnswer("crates takeKey gold Steve 1", "Took 1 key(s) from Steve.");
        // Steve holds 2 + 1 from giveKeyAll − 1 taken = 2 gold keys.
        assertAnswer("@inv Steve gold", "TRIPWIRE_HOOK x2");
    }

    @Test
    void setKeySetsVirtualKeysInLimitedMode() {
        assertAnswer("crates setKey vip Steve 5", "[to Steve] You received 5 virtual Crate Key.", "Steve now has 5 key(s).");
        // setKey accepts only virtual keys, so the physical "gold" is refused.
        assertAnswer("crates setKey gold Steve 5", "This command is only available for crates with virtual keys.");
    }

    @Test
    void checkKeysWorksInLimitedMode() {
        assertAnswer("crates checkKeys Steve", "Virtual keys of Steve:", "- vip: 5");
    }

    @Test
    void payKeyPaysVirtualKeysToAnotherPlayer() {
        // Steve pays 2 of his 5 vip keys, leaving him 3, which the keys menu shows below.
        assertAnswer("@cmd Steve paykey vip Alex 2", "[to Steve] You paid 2x Crate Key to Alex.", "[to Alex] You received 2x Crate Key from Steve.");
        assertAnswer("crates checkKeys Alex", "- vip: 2");
    }

    @Test
    void virtualKeysOpensTheKeysMenu() {
        // 5 set − 2 paid = 3 vip keys.
        assertAnswer("@menu Steve keys", "Menu \"Your Virtual Keys\"", "TRIPWIRE_HOOK x3");
    }

    @Test
    void reloadChecksTheLicenceAgain() {
        assertAnswer("crates reload", "Checking the licence again...", "The licence is still not valid");
    }

    @Test
    void backupWorksInLimitedMode() {
        assertAnswer("crates backup", "Backup saved to plugins/PhoenixCrates/backups/");
    }

    @Test
    void doctorReportsTheLimitedMode() {
        assertAnswer("crates doctor", "[FAIL] Licence: limited mode", "[OK] Database: SQLITE");
    }

    @Test
    void lockedNamesAnswerTheLockedNotice() {
        String list = LiteCommandsIT.answer(out, "crates");
        // Counts the listing lines that carry the locked suffix; there must be one for each name
        // in LOCKED.
        assertEquals(LOCKED.size(), list.lines().filter(line -> line.contains(" - Locked until the licence is valid")).count(), list);
        for (String name : LOCKED) {
            assertAnswer("crates " + name, "This command is locked until the licence is valid.");
        }
        // setOpenings is absent from this mode altogether rather than locked.
        assertAnswer("crates setOpenings Steve example1 3", "Unknown command.");
    }

    // The rules the key nodes rest on in limited mode.

    @Test
    void physicalKeysWaitForAnOfflinePlayer() {
        // Carl was offline, so the keys wait for his next join; the queued message and 2 keys are
        // both checked after he rejoins.
        assertAnswer("crates giveKey gold Carl 2", "Gave 2 key(s) to Carl; they get them when they join.");
        assertAnswer("@messages Carl", "message: You received 2 Crate Key.");
        assertAnswer("@inv Carl gold", "TRIPWIRE_HOOK x2");
    }

    @Test
    void unknownPlayerIsNotFound() {
        // Nobody never joined, so the name is unknown to the server.
        assertAnswer("crates giveKey gold Nobody 1", "The player Nobody was not found.");
    }
}
