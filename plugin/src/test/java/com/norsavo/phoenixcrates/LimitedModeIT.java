/*
 * Runs one scripted Premium session in setUp and lets each test read its own slice of the shared
 * output, found by the script step it follows. The files written before the run place crate alpha
 * at world 0, 64, 3, link it to the physical key pkey and give it one gold reward. This is why the
 * script's place, right-click and break steps at those coordinates hit that crate.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Premium without a licence (the licence API can't be reached): placed crates are guarded, physical
 * keys for offline players wait for their join, and what needs the licence (openings, so the
 * audit log) stays shut.
 */
class LimitedModeIT {

    private static ConsoleRun run;
    private static ConsoleRun.Output out;

    @BeforeAll
    static void runScript() throws Exception {
        run = new ConsoleRun("PhoenixCrates");
        Path data = Files.createDirectories(run.data().resolve("crates"));
        // The language is fixed to EN_US because the tests match English message text.
        Files.writeString(run.data().resolve("config.yml"), "language: EN_US\n");
        Files.writeString(run.data().resolve("locations.yml"), "locations:\n  alpha:\n  - world;0;64;3;SOUTH\n");
        Files.createDirectories(run.data().resolve("keys"));
        Files.writeString(run.data().resolve("keys/pkey.yml"), "identifier: pkey\nvirtual: false\n");
        Files.writeString(data.resolve("alpha.yml"), "identifier: alpha\nlinked-keys-ids: [pkey]\nrewards:\n"
                + "  '0': {identifier: gold, display-item: {material: GOLD_INGOT}, win-items: {'0': {material: GOLD_INGOT}}}\n");
        // The step order carries the checks. Alex quits before giveKey, so his keys have to wait.
        // Steve is opped and then rejoins with a wait, so the admin reminder reaches him. Alex
        // rejoins last and waits before @inv, so the pending keys have arrived before his
        // inventory is listed and he tries to break the crate.
        out = run.run("@join Steve", "@op Steve", "@join Alex", "@quit Alex",
                "crates giveKey pkey Alex 2", "@wait 500",
                "@quit Steve", "@join Steve", "@wait 3500",
                "@hold Steve chest", "@place Steve 0 64 3", "@hold Steve none",
                "@right Steve 0 64 3",
                "@join Alex", "@wait 2500", "@inv Alex", "@break Alex 0 64 3");
    }

    @Test
    void safeModeGuardBlocksCratesAndRemindsAdmins() {
        assertTrue(out.after("@wait 3500").contains("[to Steve] [PhoenixCrates] PhoenixCrates runs in limited mode"), out.toString());
        assertTrue(out.after("@right Steve 0 64 3").contains("[to Steve] Crates cannot be opened right now."), out.toString());
        String broken = out.after("@break Alex 0 64 3");
        assertTrue(broken.contains("[to Alex] Crates cannot be opened right now.") && !broken.contains("dropped"), out.toString());
    }

    @Test
    void pendingKeysAreGivenOnJoin() {
        assertTrue(out.after("@inv Alex").contains("TRIPWIRE_HOOK x2"), out.toString());
    }

    @Test
    void auditLogRecordsNoOpeningWithoutLicence() throws Exception {
        assertTrue(out.toString().contains("Enabling extension LoggerExtension"), out.toString());
        Path log = run.data().resolve("logs/latest.log");
        // A log file that does not exist counts as empty. The check therefore passes whether or
        // not the logger created the file, as long as no opening was written to it.
        assertEquals("", Files.exists(log) ? Files.readString(log) : "", "no crate was opened");
        assertFalse(out.toString().contains("opened a crate"), out.toString());
    }
}
