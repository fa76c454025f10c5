/*
 * Runs the Lite plug-in through ConsoleRun twice. The first run, with no lines, writes the example
 * crates and keys. The test then edits those files, copies migration sources beside the plug-in
 * and runs one long script. All tests read their replies from that single output with answer,
 * which LimitedModeCommandsIT uses too. The script order matters. Steve becomes operator between
 * the two permission-filtered key grants. Alex quits before the offline checks. Both crates are
 * placed before the commands that need them.
 */
package com.norsavo.phoenixcrates.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /crates nodes of the Lite edition, run on the console and by players on the stand-in server:
 * the free nodes work in full, the premium ones answer with their teaser. A bare first start writes
 * the example crates and keys; then a virtual key "vip" is added, one example reward is given an
 * unknown command and a CrazyCrates folder is put beside the plug-in, and the script runs.
 */
class LiteCommandsIT {

    private static ConsoleRun lite;
    private static ConsoleRun.Output out;
    /**
     * First reward identifier of example1, used by giveReward and by the win-limit, cooldown and
     * summon teaser lines.
     */
    private static String reward;

    @BeforeAll
    static void run() throws Exception {
        lite = new ConsoleRun("PhoenixCratesLite", "floodgate");
        // A bare start that writes the default data files.
        lite.run();
        Path data = lite.data();
        // Takes the first "identifier: reward_<digits>" in example1.yml; assertTrue(find) fails
        // the setup when there is none.
        Matcher id = Pattern.compile("identifier: (reward_\\d+)").matcher(Files.readString(data.resolve("crates/example1.yml")));
        assertTrue(id.find());
        reward = id.group(1);
        // A virtual key for the virtual-key tests; the example keys are physical.
        Files.writeString(data.resolve("keys/vip.yml"), "identifier: vip\nvirtual: true\n");
        Path example2 = data.resolve("crates/example2.yml");
        // Replaces only the first empty win-commands list in example2 with an unknown command.
        // brokenRewards later reports that as the single warning.
        Files.writeString(example2, Files.readString(example2).replaceFirst("win-commands: \\[]", "win-commands: [nosuchcommand %player%]"));
        // Test-resource migration files are copied under another plug-in's folder beside this one,
        // where "crates migrate" looks for them.
        Path crazy = Paths.get(LiteCommandsIT.class.getClassLoader().getResource("migrations/crazycrates/files").toURI());
        for (String file : new String[]{"crates/Classic.yml", "locations.yml", "data.yml"}) {
            Path copy = lite.dir.resolve("plugins/CrazyCrates").resolve(file);
            Files.createDirectories(copy.getParent());
            Files.copy(crazy.resolve(file), copy);
        }

        // The first "--perm phoenixcrates.vip" grant runs before "@op Steve" and finds nobody; the
        // second runs after it and reaches Steve. Alex quits before the offline lines. The crate
        // placed at 10 64 10 lets giveRandomReward example1 roll.
        out = lite.run(
                "crates",
                "@join Steve", "@join Alex", "@join Bob",
                "form Bob bedrock",
                "crates giveKeyAll example3 1 --perm phoenixcrates.vip",
                "@op Steve",
                "crates giveCrate example1 Steve 1",
                "@place Steve 10 64 10",
                "crates giveCrate example1 Alex 2 -s",
                "crates giveCrateAll example2 1",
                "crates giveKey example1 Steve 2", "@wait 200",
                "crates giveKey example1 Alex 1 -s", "@wait 200",
                "crates giveKey vip Steve 3", "@wait 200",
                "crates giveKeyAll example2 1", "@wait 200",
                "crates giveKeyAll example3 3 --perm phoenixcrates.vip", "@wait 200",
                "crates giveKeyAll example3 2 --world world -s", "@wait 200",
                "crates giveKeyAll example3 1 --world nether",
                "crates takeKey example1 Steve 1", "@wait 200",
                "@inv Steve keys",
                "crates checkKeys Steve", "@wait 300",
                "@quit Alex",
                "crates giveKey vip Alex 2", "@wait 300",
                "crates giveKey example1 Alex 1",
                "crates takeKey example1 Alex 1",
                "crates checkKeys Alex", "@wait 300",
                "crates giveKey nokey Steve",
                "crates giveCrate nocrate Steve",
                "crates giveReward example1 noreward Steve",
                "crates giveKey example1 Steve 0",
                "crates giveRandomReward example3 Steve",
                "crates giveRandomReward example1 Steve",
                "crates giveReward example1 " + reward + " Steve",
                "@inv Steve rewards",
                "@cmd Steve crates preview example1", "@wait 1000",
                "@menu Steve preview", "@close Steve",
                "crates preview example2 Steve", "@wait 1000",
                "@menu Steve preview of example2", "@close Steve",
                "@cmd Steve crates editor",
                "@cmd Steve crates Editor", "@wait 1000",
                "@menu Steve editor", "@close Steve",
                "@cmd Steve crates changelog", "@wait 1000",
                "@menu Steve changelog", "@close Steve",
                "@cmd Steve crates forms",
                "@cmd Bob crates forms",
                "@hold Steve STONE 4",
                "@place Steve 12 64 12",
                "@tp Steve 12 65 9",
                "@look Steve 12 64 12",
                "@cmd Steve crates attachCrate example2",
                "@cmd Steve crates attachCrate example3",
                "@cmd Steve crates detachCrate",
                "crates deleteCrate example4",
                "crates setLanguage en_us",
                "crates setLanguage fr_fr",
                "crates brokenRewards",
                "crates migrate crazycrates", "@wait 1500",
                "crates dashboard", "@wait 500",
                "crates link", "@wait 1500",
                "crates backup", "@wait 1500",
                "crates doctor file", "@wait 1000",
                "crates reload", "@wait 2000",
                "crates createCrate box",
                "crates resetKeyAll example1",
                "crates setKey vip Steve 3",
                "crates open example1",
                "crates giveReroll example1 Steve",
                "crates takeReroll example1 Steve",
                "crates editCrate example1",
                "crates editKey example1",
                "crates editLayout default_rewards_preview",
                "crates addons",
                "crates resetCooldown example1 Steve",
                "crates resetGlobalWinLimit example1 " + reward,
                "crates resetPlayerWinLimit example1 " + reward + " Steve",
                "crates resetGlobalWinLimitCooldown example1 " + reward,
                "crates resetPlayerWinLimitCooldown example1 " + reward + " Steve",
                "crates restartCooldowns example1 *",
                "crates setGlobalWinLimit example1 " + reward + " 2",
                "crates setPlayerWinLimit example1 " + reward + " Steve 2",
                "crates resetOpenings Steve",
                "crates setOpenings Steve example1 3",
                "crates summonCrate example1 world 1 65 1",
                "crates summonKey example1 world 1 65 1",
                "crates summonReward example1 " + reward + " world 1 65 1",
                "crates placeCrate example1 world 1 64 1",
                "crates removeCrate world 1 64 1",
                "crates simulate example1",
                "crates testOpen example1");
    }

    /**
     * What the server printed after the input line, through the {@code @wait} lines that follow it
     * (replies the plug-in sends from its own threads).
     */
    static String answer(ConsoleRun.Output out, String line) {
        // Searches for "\n> " + line + "\n"; the trailing newline stops "crates giveKey example1
        // Alex 1" from matching the "... -s" line. Only the first occurrence of a line is found.
        String text = out.text();
        int start = text.indexOf("\n> " + line + "\n");
        assertTrue(start >= 0, "no input line '" + line + "' in:\n" + text);
        // Skips the prompt line: 3 characters for "\n> " plus 1 for the closing newline; for
        // "crates" the reply starts 10 characters after the match.
        start += line.length() + 4;
        int end = start - 1;
        // Walks to each later prompt; @wait prompts are passed over, so replies printed during a
        // wait stay part of this answer.
        while ((end = text.indexOf("\n> ", end + 1)) >= 0) {
            if (!text.startsWith("\n> @wait ", end)) {
                // Ends just after the newline that precedes the next non-wait prompt.
                return text.substring(start, end + 1);
            }
        }
        // No later prompt: the reply runs to the end of the output.
        return text.substring(start);
    }

    private static String answer(String line) {
        return answer(out, line);
    }

    private static void assertAnswer(String line, String... parts) {
        String answer = answer(line);
        for (String part : parts) {
            assertTrue(answer.contains(part), "'" + line + "' answered:\n" + answer);
        }
    }

    private static void assertTeaser(String line, String feature) {
        // Teasers go to the console with the plug-in prefix; feature is the name the teaser gives.
        assertAnswer(line, "[to console] [PhoenixCrates] " + feature + " is a Premium feature.");
    }

    private static long count(Path folder, String prefix, String suffix) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            // Counts the file names in the folder, without descending into subfolders, that start
            // with prefix and end with suffix.
            return files.map(path -> path.getFileName().toString()).filter(name -> name.startsWith(prefix) && name.endsWith(suffix)).count();
        }
    }

    @Test
    void noArgumentsListsEveryNodeSyntax() {
        assertAnswer("crates", "PhoenixCrates - commands",
                "/crates giveKey <key> <player> [amount] [-s] - Give a player a key",
                "/crates migrate <source> [confirm] - Import crates, keys and player data from another crate plugin");
    }

    @Test
    void deleteCrateDeletesTheType() {
        // The type's file is removed from the crates folder as well.
        assertAnswer("crates deleteCrate example4", "Crate deleted.");
        assertFalse(Files.exists(lite.data().resolve("crates/example4.yml")));
    }

    @Test
    void giveCrateGivesPlaceableCrates() {
        assertAnswer("crates giveCrate example1 Steve 1", "[to Steve] You received 1 Example #1.", "Gave 1 crate(s) to Steve.");
        // Steve places the crate item he was just given; this is the crate giveRandomReward rolls
        // from later.
        assertAnswer("@place Steve 10 64 10", "[to Steve] Crate placed.");
    }

    @Test
    void giveCrateAllGivesEveryOnlinePlayer() {
        assertAnswer("crates giveCrateAll example2 1", "[to Steve] You received 1 Example #2.", "[to Alex] You received 1 Example #2.",
                "[to Bob] You received 1 Example #2.", "Gave 1 crate(s) to everyone.");
    }

    @Test
    void giveKeyGivesPhysicalAndVirtualKeys() {
        assertAnswer("crates giveKey example1 Steve 2", "[to Steve] You received 2 Example #1 Crate Key.", "Gave 2 key(s) to Steve.");
        assertAnswer("crates giveKey vip Steve 3", "[to Steve] You received 3 virtual Crate Key.", "Gave 3 key(s) to Steve.");
    }

    @Test
    void giveKeyAllGivesEveryOnlinePlayer() {
        assertAnswer("crates giveKeyAll example2 1", "[to Steve] You received 1 Example #2 Crate Key.",
                "[to Alex] You received 1 Example #2 Crate Key.", "[to Bob] You received 1 Example #2 Crate Key.", "Gave 1 key(s) to everyone.");
    }

    @Test
    void takeKeyTakesPhysicalKeys() {
        assertAnswer("crates takeKey example1 Steve 1", "[to Steve] 1 Example #1 Crate Key were taken from you.", "Took 1 key(s) from Steve.");
        // Steve had 2 example1 keys and 1 was taken, leaving one stack of 1.
        assertAnswer("@inv Steve keys", "TRIPWIRE_HOOK x1 \"&aExample #1 Crate Key\"");
    }

    @Test
    void checkKeysListsVirtualKeys() {
        // The 3 vip keys given earlier.
        assertAnswer("crates checkKeys Steve", "Virtual keys of Steve:", "- vip: 3");
    }

    @Test
    void previewOpensTheRewardsMenuForSelfOrAnotherPlayer() {
        // The player command opens example1's preview; the console line opens example2's for
        // Steve.
        assertAnswer("@menu Steve preview", "Menu \"Example #1 Rewards\"", "DIRT x1 \"Dirt\"");
        assertAnswer("@menu Steve preview of example2", "Menu \"Example #2 Rewards\"");
    }

    @Test
    void giveRewardDeliversTheNamedReward() {
        assertAnswer("crates giveReward example1 " + reward + " Steve", "Gave the reward to Steve.");
    }

    @Test
    void giveRandomRewardRollsFromAPlacedCrate() {
        assertAnswer("crates giveRandomReward example1 Steve", "Gave a random reward to Steve.");
        // The random roll and the named reward given right after it each add one dirt, so Steve
        // holds 2.
        assertAnswer("@inv Steve rewards", "DIRT x2");
    }

    @Test
    void editorShowsTheIntroBookOnceThenOpensTheEditor() {
        // The first "editor" shows the intro book; the second, written "Editor", opens the menu
        // checked next.
        assertAnswer("@cmd Steve crates editor", "[book to Steve] Introducing Phoenix Crates");
        assertAnswer("@menu Steve editor", "Menu \"Main - 1.0.0\"", "CHEST x1 \"Crates\"");
    }

    @Test
    void changelogOpensTheChangelogPage() {
        assertAnswer("@menu Steve changelog", "Menu \"Changelog\"", "Releases unavailable");
    }

    @Test
    void formsSwitchesABedrockPlayerToChestMenus() {
        assertAnswer("@cmd Bob crates forms", "[to Bob] You will now see chest menus instead of forms.");
        // Steve is not a Bedrock player, so the switch is refused.
        assertAnswer("@cmd Steve crates forms", "[to Steve] This is only for Bedrock players.");
    }

    @Test
    void linkAsksForALinkCode() {
        // the vendor's server can't be reached here, so the request fails as it would offline
        assertAnswer("crates link", "Asking for a link code...", "Could not get a link code");
    }

    @Test
    void dashboardShowsItsStatus() {
        // No dashboard sync has happened in this run.
        assertAnswer("crates dashboard", "Web dashboard: waiting for the dashboard", "Last sync: never");
    }

    @Test
    void setLanguageSetsTheDefaultLanguage() throws Exception {
        // fr_fr is refused, and config.yml keeps EN_US from the accepted call.
        assertAnswer("crates setLanguage en_us", "The language is now English (United States).");
        assertAnswer("crates setLanguage fr_fr", "The language fr_fr is not available.");
        assertTrue(Files.readString(lite.data().resolve("config.yml")).contains("language: EN_US"));
    }

    @Test
    void reloadReloadsTheFiles() {
        assertAnswer("crates reload", "Reloading PhoenixCrates...", "PhoenixCrates reloaded.");
    }

    @Test
    void migratePreviewsAnImportWithoutChangingAnything() {
        assertAnswer("crates migrate crazycrates", "Migration from CrazyCrates (preview)", "Crates: 1", "Nothing was changed yet.");
        // A preview writes no crate file for the imported crate.
        assertFalse(Files.exists(lite.data().resolve("crates/classic.yml")));
    }

    @Test
    void attachCrateAndDetachCrateUseTheBlockLookedAt() {
        // Steve stands at 12 65 9 looking at the stone placed at 12 64 12, so that block becomes
        // example2. A second attach is refused and detach frees the block.
        assertAnswer("@cmd Steve crates attachCrate example2", "[to Steve] The block is now the crate example2.");
        assertAnswer("@cmd Steve crates attachCrate example3", "[to Steve] There is already a crate here.");
        assertAnswer("@cmd Steve crates detachCrate", "[to Steve] The crate example2 was detached from the block.");
    }

    @Test
    void brokenRewardsListsTheRewardsWithProblems() {
        // The unknown command written into example2 during setup is the only warning.
        assertAnswer("crates brokenRewards", "Rewards with warnings: 1", "Example #2 / Dirt: the command nosuchcommand does not exist");
    }

    @Test
    void backupWritesAZipOfThePluginFolder() throws Exception {
        assertAnswer("crates backup", "Backup saved to plugins/PhoenixCratesLite/backups/");
        // Exactly one file ending "_manual.zip" in backups.
        assertEquals(1, count(lite.data().resolve("backups"), "", "_manual.zip"));
    }

    @Test
    void doctorReportsHealthAndSavesIt() throws Exception {
        // "file" makes doctor also write its report; exactly one doctor-*.txt file is expected in
        // the data folder.
        assertAnswer("crates doctor file", "[OK] Licence: not needed (Lite)", "[OK] Database: SQLITE", "Report saved to plugins/PhoenixCratesLite/doctor-");
        assertEquals(1, count(lite.data(), "doctor-", ".txt"));
    }

    @Test
    void premiumNamesAreTeasersInLite() {
        // The listing marks 26 nodes as Premium in this edition.
        assertEquals(26, answer("crates").lines().filter(line -> line.contains(" - Premium: ")).count());
    }

    @Test
    void createCrateIsPremiumOnly() {
        assertTeaser("crates createCrate box", "Creating crates by command");
    }

    @Test
    void resetKeyAllIsPremiumOnly() {
        assertTeaser("crates resetKeyAll example1", "Key management commands");
    }

    @Test
    void setKeyIsPremiumOnly() {
        assertTeaser("crates setKey vip Steve 3", "Key management commands");
    }

    @Test
    void openIsPremiumOnly() {
        assertTeaser("crates open example1", "Opening crates by command");
    }

    @Test
    void rerollCommandsArePremiumOnly() {
        assertTeaser("crates giveReroll example1 Steve", "Rerolls");
        assertTeaser("crates takeReroll example1 Steve", "Rerolls");
    }

    @Test
    void editCrateAndEditKeyArePremiumOnly() {
        assertTeaser("crates editCrate example1", "Edit commands");
        assertTeaser("crates editKey example1", "Edit commands");
    }

    @Test
    void editLayoutIsPremiumOnly() {
        assertTeaser("crates editLayout default_rewards_preview", "Menu layouts");
    }

    @Test
    void addonsIsPremiumOnly() {
        assertTeaser("crates addons", "Add-ons");
    }

    @Test
    void resetCooldownIsPremiumOnly() {
        assertTeaser("crates resetCooldown example1 Steve", "Win limit and cooldown commands");
    }

    @Test
    void resetWinLimitsArePremiumOnly() {
        assertTeaser("crates resetGlobalWinLimit example1 " + reward, "Win limit and cooldown commands");
        assertTeaser("crates resetPlayerWinLimit example1 " + reward + " Steve", "Win limit and cooldown commands");
    }

    @Test
    void resetWinLimitCooldownsArePremiumOnly() {
        assertTeaser("crates resetGlobalWinLimitCooldown example1 " + reward, "Win limit and cooldown commands");
        assertTeaser("crates resetPlayerWinLimitCooldown example1 " + reward + " Steve", "Win limit and cooldown commands");
    }

    @Test
    void restartCooldownsIsPremiumOnly() {
        assertTeaser("crates restartCooldowns example1 *", "Win limit and cooldown commands");
    }

    @Test
    void setWinLimitsArePremiumOnly() {
        assertTeaser("crates setGlobalWinLimit example1 " + reward + " 2", "Win limit and cooldown commands");
        assertTeaser("crates setPlayerWinLimit example1 " + reward + " Steve 2", "Win limit and cooldown commands");
    }

    @Test
    void openingCountCommandsArePremiumOnly() {
        assertTeaser("crates resetOpenings Steve", "Opening count commands");
        assertTeaser("crates setOpenings Steve example1 3", "Opening count commands");
    }

    @Test
    void summonCommandsArePremiumOnly() {
        assertTeaser("crates summonCrate example1 world 1 65 1", "Summon commands");
        assertTeaser("crates summonKey example1 world 1 65 1", "Summon commands");
        assertTeaser("crates summonReward example1 " + reward + " world 1 65 1", "Summon commands");
    }

    @Test
    void placeCrateIsPremiumOnlyAndRemoveCrateAbsent() {
        assertTeaser("crates placeCrate example1 world 1 64 1", "Placing crates by command");
        // removeCrate is not registered in Lite, so it gets no teaser.
        assertAnswer("crates removeCrate world 1 64 1", "Unknown command.");
    }

    @Test
    void simulateIsPremiumOnly() {
        assertTeaser("crates simulate example1", "Odds simulation");
    }

    @Test
    void testOpenIsPremiumOnly() {
        assertTeaser("crates testOpen example1", "Test openings");
    }

    // The rules the nodes rest on.

    @Test
    void unknownCrateKeyOrRewardIsNamed() {
        assertAnswer("crates giveKey nokey Steve", "The key nokey does not exist.");
        assertAnswer("crates giveCrate nocrate Steve", "The crate nocrate does not exist.");
        assertAnswer("crates giveReward example1 noreward Steve", "The reward noreward does not exist.");
        // example3 has no placed crate, so no random reward can be rolled for it.
        assertAnswer("crates giveRandomReward example3 Steve", "The crate example3 is not placed anywhere.");
    }

    @Test
    void amountMustBePositive() {
        // Zero is rejected, so positive means at least 1.
        assertAnswer("crates giveKey example1 Steve 0", "The amount must be a positive number.");
    }

    @Test
    void silentSwitchTellsOnlyTheIssuer() {
        assertAnswer("crates giveKey example1 Alex 1 -s", "Gave 1 key(s) to Alex.");
        // With -s only the issuer's line appears; the player is not told.
        assertFalse(answer("crates giveKey example1 Alex 1 -s").contains("[to Alex]"));
        assertAnswer("crates giveCrate example1 Alex 2 -s", "Gave 2 crate(s) to Alex.");
        assertFalse(answer("crates giveCrate example1 Alex 2 -s").contains("[to Alex]"));
    }

    @Test
    void virtualKeysReachOfflinePlayers() {
        // Alex quit earlier; virtual keys are held until the next join, and checkKeys already
        // counts them.
        assertAnswer("crates giveKey vip Alex 2", "Gave 2 key(s) to Alex; they get them when they join.");
        assertAnswer("crates checkKeys Alex", "Virtual keys of Alex:", "- vip: 2");
    }

    @Test
    void physicalKeysNeedTheirPlayerOnline() {
        // Physical keys need the player in the world, so both give and take refuse an offline
        // player.
        assertAnswer("crates giveKey example1 Alex 1", "The player Alex is not online.");
        assertAnswer("crates takeKey example1 Alex 1", "The player Alex is not online.");
    }

    @Test
    void giveKeyAllFiltersByPermissionAndWorld() {
        // Steve was not yet operator and nobody held the permission, so nobody received the key.
        assertAnswer("crates giveKeyAll example3 1 --perm phoenixcrates.vip", "No player was online to receive the key.");
        String byPermission = answer("crates giveKeyAll example3 3 --perm phoenixcrates.vip");
        // After "@op Steve", only Steve passes the permission filter; Alex does not.
        assertTrue(byPermission.contains("[to Steve] You received 3 Example #3 Crate Key.") && !byPermission.contains("[to Alex]"), byPermission);
        String byWorld = answer("crates giveKeyAll example3 2 --world world -s");
        // With -s no player is told, though players in "world" still receive the keys.
        assertTrue(byWorld.contains("Gave 2 key(s) to everyone.") && !byWorld.contains("[to Steve]") && !byWorld.contains("[to Alex]"), byWorld);
        // A world name that does not exist is named in the reply.
        assertAnswer("crates giveKeyAll example3 1 --world nether", "The world nether does not exist.");
    }
}
