/*
 * Both tests share one plug-in started once, and each edits that plug-in's data folder in place
 * before calling CratesPatches.load. Each test therefore writes or deletes patchs.json itself to
 * choose which patches are eligible, then checks the changed files and the patch number recorded
 * afterwards.
 */
package com.norsavo.phoenixcrates.thirdparty;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.patches.CratesPatches;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's own file patches, run as the data layer runs them on load: only those newer than
 * the patch recorded in patchs.json.
 */
class OwnDataPatchesTest {

    private static PhoenixCrates plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = MigrationFixture.start();
    }

    private static Path data(String name) {
        return new File(plugin.getDataFolder(), name).toPath();
    }

    @Test
    void newerPatchRemovesRewardsThatCanNeverBeWon() throws Exception {
        // The recorded number is lower than 202610222130, the value the last assertion expects
        // patchs.json to hold after load.
        Files.writeString(data("patchs.json"), "{\"currentPatch\":202610201700}");
        Path crate = data("crates/example4.yml");
        // The (?m) flag lets ^ match at a line start, so reward '9', with percentage 0.0, is
        // inserted directly under the rewards: key.
        Files.writeString(crate, Files.readString(crate).replaceFirst("(?m)^rewards:\n", "rewards:\n  '9':\n    identifier: dead\n"
                + "    percentage: 0.0\n    display-item:\n      material: DIRT\n    win-items:\n      '0':\n        material: DIRT\n"));

        new CratesPatches(plugin).load();

        assertFalse(Files.readString(crate).contains("identifier: dead"));
        // Rewards whose identifiers start with reward_ must survive, so the patch removes only the
        // zero-percentage entry.
        assertTrue(Files.readString(crate).contains("identifier: reward_"));
        assertTrue(Files.readString(data("patchs.json")).contains("202610222130"));
    }

    @Test
    void withoutPatchFileNothingRunsAndTheLatestIsRecorded() throws Exception {
        // With no record, load runs no patches, so this old messages.yml must stay where it is.
        Files.delete(data("patchs.json"));
        Files.writeString(data("messages.yml"), "prefix: '&cOld'\n");

        new CratesPatches(plugin).load();

        // patch 1 would have moved messages.yml into the translations
        assertTrue(Files.exists(data("messages.yml")));
        assertTrue(Files.readString(data("patchs.json")).contains("202610222130"));
    }
}
