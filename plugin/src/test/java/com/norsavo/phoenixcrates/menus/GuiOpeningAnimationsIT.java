/*
 * Builds two Lite server runs through ConsoleRun, each with one generated crate per opening
 * animation, and scripts players to receive, place and right-click those crates. The captured
 * output of both runs is kept in static fields. The parameterised test searches it for each
 * animation's menu snapshot, and the other test checks the inventories that only the first run
 * prints, after a long wait.
 */
package com.norsavo.phoenixcrates.menus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The GUI opening animations on the stand-in server (Lite): one crate per animation, opened by
 * its own player; the menu is checked a moment after the click. Lite reads at most six crate
 * files, so the nine animations take two runs; the first run waits for every reward.
 */
class GuiOpeningAnimationsIT {

    /**
     * first holds the six animations whose rewards are awaited; second holds the other three,
     * which are checked for menus only.
     */
    private static ConsoleRun.Output first;
    private static ConsoleRun.Output second;

    @BeforeAll
    static void openOneCratePerAnimation() throws Exception {
        first = open(true, "CSGO_GUI", "RAINBOW_GUI", "FLIP_GUI", "SNAKE_GUI", "FLASH_CYCLE_GUI", "BLACKOUT_GUI");
        second = open(false, "SPOTLIGHT_GUI", "RING_CAROUSEL_GUI", "COLORED_CSGO_GUI");
    }

    /**
     * Writes config.yml and one crate file per phase, then builds the script in stages: each
     * player joins, is opped, is given its crate and places it before any crate is right-clicked,
     * so the animations run side by side. Each player and crate is named after the lower-cased
     * phase.
     */
    private static ConsoleRun.Output open(boolean untilTheEnd, String... phases) throws Exception {
        ConsoleRun run = new ConsoleRun("PhoenixCratesLite");
        Path crates = Files.createDirectories(run.data().resolve("crates"));
        Files.writeString(crates.resolveSibling("config.yml"), "language: EN_US\nweb-dashboard:\n  enabled: false\n");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < phases.length; i++) {
            String name = phases[i].toLowerCase();
            // Each crate needs no key, runs the phase as its open animation with no pre-open or
            // display stage, and has two rewards, gem and coal, each winning one item, so a
            // finished opening leaves EMERALD or COAL.
            Files.writeString(crates.resolve(name + ".yml"), """
                    identifier: %s
                    key-required: false
                    opening-animation: {pre-open: NONE, open: %s, display: NONE}
                    rewards:
                      '0': {identifier: gem, display-item: {material: EMERALD, display-name: '&aGem'}, win-items: {'0': {material: EMERALD}}}
                      '1': {identifier: coal, display-item: {material: COAL, display-name: '&8Coal'}, win-items: {'0': {material: COAL}}}
                    """.formatted(name, phases[i]));
            // Crate i is placed at x = i * 3, y 64, z 5, so the crates stand three blocks apart;
            // the third, for example, sits at 6 64 5.
            lines.addAll(List.of("@join " + name, "@op " + name, "@cmd " + name + " crates giveCrate " + name + " " + name + " 1",
                    "@place " + name + " " + (i * 3) + " 64 5"));
        }
        // The right-clicks reuse the placement coordinates, so each player opens the crate it
        // placed.
        for (int i = 0; i < phases.length; i++) lines.add("@right " + phases[i].toLowerCase() + " " + (i * 3) + " 64 5");
        // Menus are printed 1500 ms after the clicks; only the first run then waits 15000 ms more
        // and prints inventories.
        lines.add("@wait 1500");
        for (String phase : phases) lines.add("@menu " + phase.toLowerCase());
        if (untilTheEnd) {
            lines.add("@wait 15000");
            for (String phase : phases) lines.add("@inv " + phase.toLowerCase());
        }
        return run.run(lines.toArray(new String[0]));
    }

    @ParameterizedTest
    @CsvSource({"CSGO_GUI, 27", "RAINBOW_GUI, 27", "FLIP_GUI, 27", "SNAKE_GUI, 27", "FLASH_CYCLE_GUI, 27", "BLACKOUT_GUI, 27",
            "SPOTLIGHT_GUI, 27", "RING_CAROUSEL_GUI, 54", "COLORED_CSGO_GUI, 27"})
    void guiAnimationOpensItsMenuWithTheRewards(String phase, int slots) {
        // The echoed @menu line appears only in the run that opened that phase, so it picks the
        // output to search; a phase missing from first falls to second.
        ConsoleRun.Output out = first.text().contains("> @menu " + phase.toLowerCase() + "\n") ? first : second;
        String menu = out.after("@menu " + phase.toLowerCase());
        // RING_CAROUSEL_GUI expects 54 slots and every other phase 27; a menu passes only with
        // that size, a glass pane and at least one reward name.
        assertTrue(menu.contains("Menu \"Opening...\" (CHEST, " + slots + " slots)") && menu.contains("STAINED_GLASS_PANE")
                && (menu.contains("\"Gem\"") || menu.contains("\"Coal\"")), phase + ":\n" + out);
    }

    @Test
    void guiAnimationsEndWithTheRewardGiven() {
        // Only the first run's six players are checked, because the second run prints no
        // inventories.
        for (String player : List.of("csgo_gui", "rainbow_gui", "flip_gui", "snake_gui", "flash_cycle_gui", "blackout_gui")) {
            String inventory = first.after("@inv " + player);
            assertTrue(inventory.contains("EMERALD x1") || inventory.contains("COAL x1"), player + ":\n" + first);
        }
    }
}
