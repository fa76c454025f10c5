/*
 * Generates two crates and a menu file, then replays one scripted session on a Lite server with
 * floodgate loaded. Steve previews, pages, picks and confirms, while .Bed goes through forms
 * before switching to chests. The whole console output is held in out; each test takes the part
 * after one echoed command with after and checks it with has.
 */
package com.norsavo.phoenixcrates.menus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The player menus on the stand-in server (Lite, with the floodgate stand-in): the paged preview,
 * a menu file of the menus folder, the selective pick with its confirmation, and the Bedrock forms
 * a Bedrock player (name starting with '.') gets instead of chests.
 */
class PlayerMenusIT {

    private static ConsoleRun.Output out;

    @BeforeAll
    static void useTheMenus() throws Exception {
        ConsoleRun run = new ConsoleRun("PhoenixCratesLite", "floodgate");
        Path data = Files.createDirectories(run.data().resolve("crates"));
        Files.writeString(data.resolveSibling("config.yml"), "language: EN_US\nweb-dashboard:\n  enabled: false\n");
        // The big crate gets 30 rewards, r0 to r29. r0 is a diamond with weight 10 and the rest
        // are stone with weight 1; r1 has a win limit of 3, r2 a guaranteed win after 5 openings,
        // and the others carry -1 for both.
        StringBuilder rewards = new StringBuilder("identifier: big\nrewards:\n");
        for (int i = 0; i < 30; i++) {
            rewards.append("  '").append(i).append("':\n    identifier: r").append(i)
                    .append("\n    display-item: {material: ").append(i == 0 ? "DIAMOND" : "STONE").append(", display-name: '&fPrize ").append(i).append("'}")
                    .append("\n    win-items: {'0': {material: STONE}}")
                    .append("\n    weight: ").append(i == 0 ? 10 : 1)
                    .append("\n    win-limits: ").append(i == 1 ? 3 : -1)
                    .append("\n    guaranteed-win: ").append(i == 2 ? 5 : -1).append('\n');
        }
        Files.writeString(data.resolve("big.yml"), rewards);
        // pick uses SELECTIVE rewards, points its rewards menu at fancy_preview and sets every
        // animation stage to NONE; after the right-click the script expects the selection menu.
        Files.writeString(data.resolve("pick.yml"), """
                identifier: pick
                key-required: false
                rewards-mode: SELECTIVE
                menus: {rewards: fancy_preview}
                opening-animation: {pre-open: NONE, open: NONE, display: NONE}
                rewards:
                  '0':
                    identifier: gem
                    display-item: {material: EMERALD, display-name: '&aGem'}
                    win-items: {'0': {material: EMERALD}}
                  '1':
                    identifier: coal
                    display-item: {material: COAL, display-name: '&8Coal'}
                    win-items: {'0': {material: COAL}}
                """);
        // The menus folder sits beside crates in the data folder. The title of fancy_preview holds
        // %crate%, so the tests match only its "Fancy " prefix.
        Files.writeString(Files.createDirectories(data.resolveSibling("menus")).resolve("fancy_preview.yml"),
                "settings:\n  type: REWARDS_PREVIEW\n  title: 'Fancy %crate%'\n");
        // Slot 26 of the preview leads to page 2. In the pick menu slot 10 is clicked, then slot
        // 11 of the confirm menu, and the inventory is printed afterwards. "form .Bed 0" answers
        // the form with entry 0, and "crates forms" precedes the chest check for .Bed.
        out = run.run("@join Steve", "@op Steve",
                "@cmd Steve crates preview big", "@wait 400", "@menu Steve preview",
                "@click Steve 26", "@wait 400", "@menu Steve preview-page-2", "@close Steve",
                "@cmd Steve crates preview pick", "@wait 400", "@menu Steve menu-file", "@close Steve",
                "@cmd Steve crates giveCrate pick Steve 1", "@place Steve 3 64 3", "@right Steve 3 64 3", "@wait 400",
                "@menu Steve select", "@click Steve 10", "@wait 400", "@menu Steve confirm", "@click Steve 11", "@wait 1500",
                "@inv Steve",
                "@join .Bed", "@op .Bed", "@cmd .Bed crates preview big", "form .Bed 0", "form .Bed close",
                "@cmd .Bed crates forms", "@wait 400", "@cmd .Bed crates preview pick", "@wait 400", "@menu .Bed chest");
    }

    /**
     * Checks each part in turn and fails on the first missing one, printing both the slice and the
     * whole run output.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), "missing '" + part + "' in:\n" + text + "\n--- whole run:\n" + out);
    }

    @Test
    void previewShowsChancesLimitsAndGuaranteesOnPages() {
        String page1 = out.after("@menu Steve preview");
        // 25.64% is weight 10 out of a total of 39 (10 + 29 × 1); 0/3 is r1's limit with no wins
        // yet.
        has(page1, "\"Prize 0\"", "Your chance: 25.64%", "Win Limit: 0/3", "Guaranteed reward in 5 openings", "Next page - Page 2");
        String page2 = out.after("@menu Steve preview-page-2");
        // Prize 21 and Prize 29 appear on page 2 but Prize 0 does not, so page 1 ended before
        // Prize 21.
        has(page2, "\"Prize 21\"", "\"Prize 29\"", "Previous page - Page 1");
        assertFalse(page2.contains("\"Prize 0\""), page2);
    }

    @Test
    void menuFileOfTheMenusFolderIsUsedByTheCrate() {
        has(out.after("@menu Steve menu-file"), "Menu \"Fancy ", "\"Gem\"", "\"Coal\"");
    }

    @Test
    void selectiveModeLetsThePlayerPickTheReward() {
        has(out.after("@menu Steve select"), "\"Gem\"", "\"Coal\"", "Click here to redeem");
        has(out.after("@inv Steve"), "EMERALD");
    }

    @Test
    void confirmDialogAsksBeforeTheSelectiveOpen() {
        has(out.after("@menu Steve confirm"), "Menu \"Are you sure?\"", "\"Confirm\"", "\"Cancel\"", "\"Gem\"");
    }

    @Test
    void bedrockPlayersGetFormsAndCanSwitchToChests() {
        // The preview for .Bed is a form listing the rewards with the same 25.64% chance, plus an
        // option to use chest menus.
        has(out.after("@cmd .Bed crates preview big"), "[form -> .Bed]", "0) Prize 0", "Chance: 25.64%", "Use chest menus");
        has(out.after("form .Bed 0"), "[form -> .Bed] Prize 0", "Back");
        has(out.after("@menu .Bed chest"), "Menu \"Fancy ");
    }
}
