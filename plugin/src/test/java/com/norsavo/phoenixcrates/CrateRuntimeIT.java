/*
 * Runs one Lite script on ConsoleRun with crates written to cover separate opening paths, then
 * lets every test read the console text after a chosen script line. rand has a permission, a
 * cooldown, a virtual key and a hologram, and delivers its reward through actions. select is
 * picked from a GUI, and alt has a restricted reward with an alternative. points has a
 * Premium-only cost, and mile has a guaranteed reward and rerolls. All tests share the one output,
 * so changing a crate or a script line can shift what several tests see.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.testsupport.ConsoleRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Crates opened end to end on the stand-in server (Lite, with the PlayerPoints and ItemsAdder
 * stand-ins): the checks, the three animation phases on ticks, reward generation and delivery,
 * actions, displays and what Lite keeps locked. A repeated input line gets a second space so
 * that each line of the script is unique.
 */
class CrateRuntimeIT {

    private static ConsoleRun.Output out;

    @BeforeAll
    static void runScript() throws Exception {
        ConsoleRun run = new ConsoleRun("PhoenixCratesLite", "PlayerPoints", "ItemsAdder");
        Path data = Files.createDirectories(run.data());
        // The ItemsAdder item gems:ruby is defined as an emerald named Ruby, which is why the
        // tests look for EMERALD x1 "Ruby".
        write(data.resolveSibling("ItemsAdder"), "items.yml", "'gems:ruby': {material: EMERALD, name: '&cRuby'}\n");
        // The language is fixed to EN_US so that the English message texts the tests match are the
        // ones sent.
        write(data, "config.yml", "language: EN_US\nweb-dashboard:\n  enabled: false\n");
        write(data, "keys/vkey.yml", "identifier: vkey\nvirtual: true\n");
        // rand needs crates.rand and a vkey and has an open cooldown of 60. Its gold reward gives
        // 2 ingots, runs checkKeys from the console, and sends a title. After a delay of 1 it
        // switches the game mode, then sends an action bar.
        write(data, "crates/rand.yml", """
                identifier: rand
                linked-keys-ids: [vkey]
                permission: {required: true, permission: crates.rand}
                open-cooldown: 60
                hologram: {lines: ['&eRand crate']}
                opening-animation: {pre-open: CRACK, open: SWIRL, display: FIREWORK}
                rewards:
                  '0':
                    identifier: gold
                    display-item: {material: GOLD_INGOT, display-name: '&6Gold'}
                    win-items: {'0': {material: GOLD_INGOT, amount: 2}}
                    win-commands: ['crates checkKeys %player%']
                    win-actions: ['[TITLE] Win;%reward%', '[DELAY] 1', '[GAMEMODE] creative', '[ACTION_BAR] done']
                    allow-win-message: true
                    broadcast: true
                """);
        // In SELECTIVE mode the player chooses in the CSGO_GUI menu; the script clicks slots 10
        // and 11, and only the ruby may arrive.
        write(data, "crates/select.yml", """
                identifier: select
                key-required: false
                rewards-mode: SELECTIVE
                opening-animation: {pre-open: DEFAULT, open: CSGO_GUI, display: NONE}
                rewards:
                  '0':
                    identifier: ruby
                    display-item: {material: 'itemsadder:gems:ruby'}
                    win-items: {'0': {material: 'itemsadder:gems:ruby'}}
                  '1':
                    identifier: iron
                    display-item: {material: IRON_INGOT}
                    win-items: {'0': {material: IRON_INGOT}}
                """);
        // star is restricted by crates.restricted, which Alex gets before opening, so the diamond
        // alternative is delivered; the open action closes whatever menu the opener has, here
        // Bob's preview.
        write(data, "crates/alt.yml", """
                identifier: alt
                key-required: false
                opening-animation: {pre-open: CYCLONE_HEART, open: NONE, display: HELIX}
                event-actions: {open: ['[CLOSE_INVENTORY]']}
                rewards:
                  '0':
                    identifier: star
                    display-item: {material: NETHER_STAR}
                    win-items: {'0': {material: NETHER_STAR}}
                    restricted-permissions: [crates.restricted]
                    alternative-reward: {enabled: true, reward: {item: {material: DIAMOND}}}
                """);
        // PLAYERPOINTS is a Premium cost engine, so in Lite opening points only yields the Premium
        // message.
        write(data, "crates/points.yml", """
                identifier: points
                key-required: false
                open-cost: {engine: PLAYERPOINTS, amount: 5.0}
                rewards:
                  '0': {identifier: coal, display-item: {material: COAL}, win-items: {'0': {material: COAL}}}
                """);
        // jackpot has weight 0 and guaranteed-win 2, so under SEQUENTIAL the first opening gives
        // the filler and the second the jackpot. Reroll is enabled, but no reroll menu exists,
        // which produces the skipping warning.
        write(data, "crates/mile.yml", """
                identifier: mile
                key-required: false
                engine: VANILLA_MODEL;{DIAMOND;0;none;0.0;0.0;0.0;0;1.0}
                guaranteed-reward-type: SEQUENTIAL
                reroll: {enabled: true, free-rolls: 1}
                rewards:
                  '0': {identifier: filler, display-item: {material: DIRT}, win-items: {'0': {material: DIRT}}}
                  '1': {identifier: jackpot, display-item: {material: BEACON}, win-items: {'0': {material: BEACON}}, weight: 0, guaranteed-win: 2}
                """);
        // One block each in world, two blocks apart along x, at the coordinates the script's
        // clicks address.
        write(data, "locations.yml", "locations:\n  rand: ['world;0;64;3;SOUTH']\n  select: ['world;2;64;3;SOUTH']\n"
                + "  alt: ['world;4;64;3;SOUTH']\n  points: ['world;6;64;3;SOUTH']\n  mile: ['world;8;64;3;SOUTH']\n");

        // The 40 ticks after the joins let idle particles build up before they are counted. Bob
        // tries rand without the permission first, and the 300 ticks after Alex's opening let all
        // phases and the delivery finish before the state and key checks.
        out = run.run("@join Alex", "@join Bob", "@tick 40", "@particles Alex",
                "crates giveKey vkey Alex 3", "crates giveKey vkey Bob 1",
                "@right Bob 0 64 3",
                "@perm Alex crates.rand true", "@right Alex 0 64 3", "@tick 300", "@state Alex", "crates checkKeys Alex",
                "@right Alex  0 64 3",
                "@right Alex 2 64 3", "@wait 1500", "@click Alex 10", "@wait 1000", "@click Alex 11", "@tick 60", "@menu Alex", "@tick 300",
                "@left Bob 0 64 3", "@wait 1500", "@right Bob 4 64 3", "@menu Bob",
                "@perm Alex crates.restricted true", "@right Alex 4 64 3", "@tick 300",
                "@right Alex 6 64 3",
                "@right Alex 8 64 3", "@tick 100", "@right Alex  8 64 3", "@tick 100",
                "@inv Alex");
    }

    /**
     * Parent folders are created first, so keys/, crates/ and the ItemsAdder folder can be written
     * into a fresh directory.
     */
    private static void write(Path base, String file, String text) throws Exception {
        Path path = base.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    @Test
    void openCrateChecksThenAnimatesThenDelivers() {
        assertTrue(out.after("@right Bob 0 64 3").contains("[to Bob] You need the permission crates.rand to open this crate."), out.toString());
        // The opening's delivery happens during the 300 ticks, so its messages are read after that
        // line and not after the click.
        String opening = out.after("@tick 300");
        assertTrue(out.after("@right Alex 0 64 3").contains("[blockchange to Alex] 0,64,3"), out.toString());
        assertTrue(opening.contains("[to Alex] You received Gold from") && out.after("@inv Alex").contains("GOLD_INGOT x2"), out.toString());
        // The second click falls inside rand's cooldown, so it is refused with a wait message.
        assertTrue(out.after("@right Alex  0 64 3").contains("[to Alex] Wait "), "the cooldown: " + out);
    }

    @Test
    void rewardsAreRolledOrSelected() {
        String inventory = out.after("@inv Alex");
        assertTrue(inventory.contains("GOLD_INGOT x2"), "the rolled reward: " + out);
        // Ruby must arrive and iron must not, so only the selected reward is delivered.
        assertTrue(inventory.contains("EMERALD x1 \"Ruby\"") && !inventory.contains("IRON_INGOT"), "the selected reward: " + out);
    }

    @Test
    void rewardIsDeliveredAsItemsCommandsActionsBroadcastAndMessage() {
        String opening = out.after("@tick 300");
        assertTrue(opening.contains("[to console] Virtual keys of Alex:"), "command: " + out);
        assertTrue(opening.contains("[title to Alex] Win | gold") && opening.contains("[actionbar to Alex] done"), "actions: " + out);
        assertTrue(opening.contains("[to Bob] Player Alex just got \"Gold\" reward"), "broadcast: " + out);
        // The game mode changes only after the delay, so it is checked on the later state line.
        assertTrue(out.after("@state Alex").contains("game mode CREATIVE"), "delayed action: " + out);
    }

    @Test
    void restrictedRewardGivesItsAlternative() {
        assertTrue(out.after("@inv Alex").contains("DIAMOND x1") && !out.after("@inv Alex").contains("NETHER_STAR"), out.toString());
    }

    @Test
    void hookItemRewardComesFromItsPlugin() {
        assertTrue(out.after("@inv Alex").contains("EMERALD x1 \"Ruby\""), out.toString());
    }

    @Test
    void milestoneRewardWinsOnItsOpening() {
        // mile is opened twice: the filler comes from the roll, and the zero-weight jackpot only
        // through its guarantee.
        assertTrue(out.after("@inv Alex").contains("DIRT x1") && out.after("@inv Alex").contains("BEACON x1"), "filler, then the jackpot: " + out);
    }

    @Test
    void rerollsNeedThePremiumMenu() {
        // Only this warning shows that the reroll step was reached; with no reroll menu, the
        // reroll is skipped.
        assertTrue(out.toString().contains("Reroll menu 'default_crate_reroll' not found or invalid, skipping reroll for crate 'mile'"), out.toString());
    }

    @Test
    void openingPhasesRun() {
        String opening = out.after("@tick 300");
        // The block action at rand's chest and the firework rocket come from rand's opening, and
        // the "Opening..." menu is select's GUI phase.
        assertTrue(opening.contains("BlockAction CHEST at 0,64,3 action 1 data 1") && opening.contains("FIREWORK_ROCKET"), out.toString());
        assertTrue(out.after("@menu Alex").contains("Menu \"Opening...\""), "the GUI phase: " + out);
    }

    @Test
    void idleEffectsShowParticles() {
        assertTrue(out.after("@particles Alex").matches("(?s).*FLAME=\\d+.*"), out.toString());
    }

    @Test
    void displayEnginesShowBlockAndModel() {
        assertTrue(out.after("@right Alex 0 64 3").contains("[blockchange to Alex] 0,64,3 minecraft:chest"), "vanilla block: " + out);
        // mile's vanilla model is an item display at the block centre: 8.5, 64.5, 3.5 for the
        // block at 8,64,3.
        assertTrue(out.toString().matches("(?s).*\\[packet to Alex\\] SpawnEntity #\\d+ ITEM_DISPLAY \\S+ at 8\\.50, 64\\.50, 3\\.50.*"), "vanilla model: " + out);
    }

    @Test
    void hologramShowsItsLines() {
        assertTrue(out.toString().contains("text=Rand crate"), out.toString());
    }

    @Test
    void rewardShowcaseFloatsTheRewardItem() {
        // The won item floats as an item display during rand's opening, here the gold ingot.
        assertTrue(out.after("@tick 300").matches("(?s).*ITEM_DISPLAY.*item=1 GOLD_INGOT.*"), out.toString());
    }

    @Test
    void closeInventoryActionClosesTheMenu() {
        assertTrue(out.after("@menu Bob").contains("Bob has no menu open"), out.toString());
    }

    @Test
    void premiumCostEngineIsLockedInLite() {
        assertTrue(out.after("@right Alex 6 64 3").contains("[to Alex] This needs PhoenixCrates Premium."), out.toString());
    }

    @Test
    void virtualKeyIsTaken() {
        // Alex got 3 vkeys and opened rand once, while his second click was refused by the
        // cooldown, so 2 remain.
        assertTrue(out.after("crates checkKeys Alex").contains("vkey: 2"), out.toString());
    }
}
