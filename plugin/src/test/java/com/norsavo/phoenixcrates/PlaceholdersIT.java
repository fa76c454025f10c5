/*
 * Starts Lite with PlaceholderAPI once so that the example crates and menus are written. It then
 * rewrites the preview menu's title into a row of labelled placeholders. A second run gives Steve
 * three keys, opens the preview for him and captures the menu dump. Each label (K=, W=, ...) lets
 * a test find one placeholder's answer in the title.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lite with PlaceholderAPI: the preview menu's title is sent through PlaceholderAPI, where the
 * plug-in's expansion answers %phoenixcrates_...%; the reward lines get the menu's own %chance%.
 */
class PlaceholdersIT {

    private static String title;
    private static String menu;

    @BeforeAll
    static void run() throws Exception {
        ConsoleRun server = new ConsoleRun("PhoenixCratesLite", "PlaceholderAPI");
        server.run(); // the first start writes the example crates and menus
        // Reward identifiers in the generated example are names matching reward_\w+, so the first
        // one is read back from the file and used in the win-limit placeholder.
        Matcher reward = Pattern.compile("identifier: (reward_\\w+)").matcher(Files.readString(server.data().resolve("crates/example1.yml")));
        assertTrue(reward.find());
        Path preview = server.data().resolve("menus/default_rewards_preview.yml");
        Files.writeString(preview, Files.readString(preview).replaceFirst("title: .*",
                "title: 'K=%phoenixcrates_keys_example1% W=%phoenixcrates_winLimit_example1_" + reward.group(1)
                        + "% G=%phoenixcrates_guaranteed_amount_example1% P=%phoenixcrates_physicalkeys_example1%"
                        + " V=%phoenixcrates_virtualkeys_example1% C=%phoenixcrates_cooldown_example1% T=%phoenixcrates_totalopened%'"));

        menu = server.run("@join Steve", "crates giveKey example1 Steve 3", "crates preview example1 Steve", "@wait 1500", "@menu Steve")
                .after("@menu Steve");
        // The title is the text up to the first newline of the dump, and the reward lines follow
        // it.
        title = menu.substring(0, menu.indexOf('\n'));
    }

    @Test
    void currentExpansionAnswersInMenuText() {
        // 3 keys were given, the reward has won 0 times with no limit, and the crate has no
        // guaranteed reward.
        assertTrue(title.contains("K=3 W=0/∞ G=N/A"), menu);
    }

    @Test
    void legacyPlaceholderNamesAnswer() {
        assertTrue(title.contains("P=3 V=0 C=0s T=0"), menu);
    }

    @Test
    void menuTextPlaceholdersFilled() {
        assertTrue(menu.contains("\"Dirt\" |  | Your chance: 100% |"), menu);
    }
}
