/*
 * Drives the crate editor through one scripted console session and checks what each menu showed.
 * walkTheEditor builds a single list of directives (join, op, commands, block placement, clicks,
 * chat and menu dumps), runs it once and keeps the output in a static field. Every test only reads
 * that output: menu() picks the text that follows a labelled "@menu" dump, and has() checks it for
 * substrings. Each branch of clicks starts from a freshly opened editor hub, so the slot numbers
 * in one branch don't depend on where the previous branch ended.
 */
package com.norsavo.phoenixcrates.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The in-game editor on the stand-in server (Lite, with the PhoenixHolograms stand-in): one admin
 * walks every page from /crates editor with clicks and chat input. "@menu Steve <label>" prints
 * the open menu (the label only makes the line unique).
 */
class EditorIT {

    /**
     * Written once before any test runs and only read afterwards, so the tests don't depend on
     * each other's order.
     */
    private static ConsoleRun.Output out;

    @BeforeAll
    static void walkTheEditor() throws Exception {
        ConsoleRun run = new ConsoleRun("PhoenixCratesLite", "PhoenixHolograms");
        // This returns the crates folder, so resolveSibling puts config.yml beside it at the top
        // of the data folder rather than among the crate files.
        Path data = Files.createDirectories(run.data().resolve("crates"));
        // The language is fixed because every assertion matches English menu text; the dashboard
        // is switched off in the same file.
        Files.writeString(data.resolveSibling("config.yml"), "language: EN_US\nweb-dashboard:\n  enabled: false\n");
        // One crate with one reward, so the rewards list can report "Chance: 100%". Its
        // PLACEHOLDER open-cost engine is what the placeholder-currency page is later reached
        // through.
        Files.writeString(data.resolve("alpha.yml"), """
                identifier: alpha
                linked-keys-ids: [example1]
                open-cost: {engine: PLACEHOLDER, amount: 0.0}
                rewards:
                  '0':
                    identifier: gem
                    display-item: {material: EMERALD, display-name: '&aGem'}
                    win-items: {'0': {material: EMERALD}}
                """);
        // giveCrate followed by @place puts one alpha crate in the world, which the crate list
        // later counts as "Placed crates: 1". Because of the intro book, only the second editor
        // command opens the hub that gets dumped as "hub".
        List<String> lines = new ArrayList<>(List.of("@join Steve", "@op Steve",
                "@cmd Steve crates giveCrate alpha Steve 1", "@place Steve 4 64 4",
                // the first /crates editor of a Lite admin shows the intro book
                "@cmd Steve crates editor", "@cmd Steve crates editor", "@wait 400", "@menu Steve hub"));
        // Trace: slot 11 opens the crate list (dumped), 51 the placed crates (dumped), and 49 goes
        // back without a dump. Then 10 opens the crate's main settings (dumped), and 11 is clicked
        // without a dump so that the chat line below can answer it.
        walk(lines, "11", "crate-list", "51", "placed-crates", "49", "", "10", "main-settings", "11", "");
        // The chat text becomes the crate's display name, which the "after-chat" dump shows.
        lines.addAll(List.of("@chat Steve Shiny Alpha", "@wait 400", "@menu Steve after-chat"));
        // A slot may carry a click type after a space, such as "22 right", because walk appends
        // the string unchanged to "@click Steve".
        walk(lines, "20", "linked-keys", "10", "", "10", "option-picker", "1", "", "49", "",
                "22 right", "block-engine", "31", "", "22", "", "22 right", "model-engine", "25", "");
        // The editor is reopened so this branch starts from the hub no matter which page the last
        // click left open.
        lines.addAll(List.of("@cmd Steve crates editor", "@wait 400"));
        // Slot 53 on the particle picker turns the page; the "particle-page-2" dump lets the
        // pagination test compare the two pages.
        walk(lines, "19", "", "12", "idle-effects", "10 right", "", "10", "particle-picker", "53", "particle-page-2",
                "49", "", "40", "", "40", "", "14", "opening-animation", "36", "presets", "11", "", "40", "", "49", "", "31", "",
                "24", "hologram", "10", "phoenix-hologram", "15", "", "31", "", "40", "", "13", "rewards", "11 shift", "");
        lines.addAll(List.of("@cmd Steve crates editor", "@wait 400"));
        walk(lines, "10", "reward", "32", "alternative", "31", "", "49", "", "49", "", "35", "secondary",
                "11", "crate-menus", "31", "", "24", "clicks", "31", "", "25", "event-actions", "10", "action-picker",
                "49", "", "31", "", "19 right", "placeholder-currency", "31", "", "40", "", "49", "",
                "12", "keys", "10", "key-editor", "40", "", "49", "", "43", "settings", "31", "", "38", "migrations", "31", "",
                "20", "addons", "40", "", "37", "changelog", "31", "", "21", "");
        lines.addAll(List.of("@cmd Steve crates editor", "@wait 400"));
        // This branch ends on the delete confirmation; the click on 15 confirms, and the
        // "after-delete" dump must no longer list alpha.
        walk(lines, "11", "", "10", "", "43", "delete-confirm", "15", "after-delete");
        // All directives run in one go, and the returned output holds every dump and every message
        // sent to Steve.
        out = run.run(lines.toArray(new String[0]));
    }

    /** Adds "@click Steve <slot> [type]" for each pair, then "@menu Steve <label>" when a label is given. */
    private static void walk(List<String> lines, String... clicksAndLabels) {
        // The arguments are read in pairs of slot and label. An odd count makes the read of i + 1
        // throw. For example, ("11", "crate-list") adds a click, a wait and a menu dump.
        for (int i = 0; i < clicksAndLabels.length; i += 2) {
            lines.add("@click Steve " + clicksAndLabels[i]);
            lines.add("@wait 400");
            // An empty label means the page is clicked through without a dump, which keeps the
            // dump labels unique.
            if (!clicksAndLabels[i + 1].isEmpty()) lines.add("@menu Steve " + clicksAndLabels[i + 1]);
        }
    }

    private static String menu(String label) {
        return out.after("@menu Steve " + label);
    }

    private static void has(String text, String... parts) {
        // On a failure the message carries the whole run as well as the checked text, so a missing
        // menu can be found in context.
        for (String part : parts) assertTrue(text.contains(part), "missing '" + part + "' in:\n" + text + "\n--- whole run:\n" + out);
    }

    @Test
    void mainHubLinksEveryArea() {
        has(menu("hub"), "Menu \"Main - ", "\"Crates\"", "\"Keys\"", "\"Addons\"", "\"Changelog\"", "\"Migrations\"", "\"Settings\"", "\"Reload\"");
    }

    @Test
    void crateListShowsTypesAndDeletesOneAfterConfirming() {
        has(menu("crate-list"), "Menu \"Crates\"", "Type (alpha", "Filter", "Placed crates: 1");
        has(menu("delete-confirm"), "Do you want to delete this crate type?");
        has(out.text(), "[to Steve] Crate deleted.");
        // Runs the opposite check on the dump taken after the delete was confirmed.
        assertTrue(!menu("after-delete").contains("Type (alpha"), menu("after-delete"));
    }

    @Test
    void crateMainSettingsRenameThroughChat() {
        has(menu("main-settings"), "Identifier: alpha", "\"Rewards\"", "\"Link keys\"", "\"Crate engine\"");
        has(menu("after-chat"), "Display name: Shiny Alpha");
    }

    @Test
    void secondarySettingsShowCostCooldownAndPermission() {
        has(menu("secondary"), "\"Open cost\"", "Open cooldown: 0s", "Permission required", "\"Event actions\"");
    }

    @Test
    void clickBindingsPageOffersOpenAndPreviewClicks() {
        has(menu("clicks"), "Menu \"Clicks\"", "\"Open\"", "\"Preview\"");
    }

    @Test
    void linkedKeysPageListsTheCratesKeys() {
        has(menu("linked-keys"), "Menu \"Link keys\"", "Key (example1", "Key Required");
    }

    @Test
    void displayEngineOpensTheEngineEditors() {
        has(menu("block-engine"), "Block material");
        has(menu("model-engine"), "Menu \"Engine - Vanilla Model\"", "Scale", "Offset X");
    }

    @Test
    void cooldownDisplayEntryIsAPremiumTeaserInLite() {
        // The model-engine page shows its teaser entry as this material, next to the message that
        // the click produced.
        has(menu("model-engine"), "RECOVERY_COMPASS");
        has(out.text(), "Cooldown display is a Premium feature");
    }

    @Test
    void idleEffectsListTheCratesEffects() {
        has(menu("idle-effects"), "Menu \"Idle animation - Alpha\"", "Default #1", "Star #3");
    }

    @Test
    void openingAnimationAppliesAPreset() {
        has(menu("opening-animation"), "Pre Open", "Post Open", "Presets");
        has(menu("presets"), "\"Classic\"", "\"CSGO\"");
        has(out.text(), "[to Steve] Preset applied");
    }

    @Test
    void hologramPageLinksAPhoenixHologram() {
        has(menu("hologram"), "\"Phoenix hologram\"", "\"Lines\"", "\"Offset\"");
        has(menu("phoenix-hologram"), "\"Link\"", "\"Create\"");
        has(out.text(), "[to Steve] Created: crate_alpha");
    }

    @Test
    void crateMenusPageNamesTheMenuFiles() {
        has(menu("crate-menus"), "Menu: default_rewards_preview", "Menu: default_select_reward");
    }

    @Test
    void rewardsListShowsChancesAndTeasesBulkAdd() {
        has(menu("rewards"), "1. Gem", "Chance: 100%", "\"Add\"");
        has(out.text(), "Adding many rewards at once is a Premium feature");
    }

    @Test
    void rewardEditorShowsTheRewardsSettings() {
        has(menu("reward"), "Item: Gem", "Win items", "Weight: 100", "Alternative reward");
    }

    @Test
    void alternativeRewardPageEditsTheFallbackItem() {
        has(menu("alternative"), "Alternative item", "Diamond Pickaxe");
    }

    @Test
    void eventActionsPageOpensTheActionPicker() {
        has(menu("event-actions"), "\"Open\"", "\"Win\"", "\"Close\"", "\"Denied\"");
        has(menu("action-picker"), "Click to select Action", "MESSAGE", "COMMAND");
    }

    @Test
    void placeholderCurrencyPageOpensFromThePlaceholderCostEngine() {
        has(menu("placeholder-currency"), "Menu \"Placeholder currency\"", "Balance", "Withdraw command");
    }

    @Test
    void keysListShowsTheKeys() {
        has(menu("keys"), "Menu \"Keys\"", "Key (example1", "Key (example3");
    }

    @Test
    void keyEditorShowsTheKeysSettings() {
        has(menu("key-editor"), "Identifier: example1", "Link crates", "Virtual Key");
    }

    @Test
    void placedCratesPageListsThePlacedCrate() {
        has(menu("placed-crates"), "Menu \"Placed crates\"", "alpha");
    }

    @Test
    void settingsPageEditsConfigValues() {
        has(menu("settings"), "Menu \"Settings\"", "Crate knockback", "Key mainhand");
    }

    @Test
    void migrationsPageListsTheSources() {
        has(menu("migrations"), "Menu \"Migrations\"", "Excellent Crates", "Crazy Crates");
    }

    @Test
    void addonsPageOffersFiltersAndCategories() {
        has(menu("addons"), "Menu \"Addons\"", "▪ Free", "▪ Animations", "\"Install\"");
    }

    @Test
    void changelogPageSaysWhenReleasesCannotBeFetched() {
        has(menu("changelog"), "Menu \"Changelog\"", "Releases unavailable");
    }

    @Test
    void menuLayoutsArePremiumInLite() {
        has(out.text(), "Menu layouts is a Premium feature");
    }

    @Test
    void optionPickerListsTheKeysToLink() {
        has(menu("option-picker"), "Menu \"Link Keys\"", "(Id: example2)", "(Id: example3)");
    }

    @Test
    void popupListPagesItsOptions() {
        has(menu("particle-picker"), "\"Cloud\"", "Next page (2)");
        String page2 = menu("particle-page-2");
        has(page2, "Villager Angry", "Previous page (1)");
        // Page 2 must not repeat the first page's entries.
        assertTrue(!page2.contains("\"Cloud\""), page2);
    }
}
