/*
 * Checks each one-click converter by copying a sample folder for the source plug-in, enabling that
 * plug-in so it reads the folder, calling convert with an admin player, and inspecting the crates,
 * keys and rewards registered in the shared migration fixture. Registrations are cleared before
 * every test, so each test sees only what its own conversion created.
 */
package com.norsavo.phoenixcrates.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.thirdparty.impl.AdvancedCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.AquaticCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CrazyCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CustomCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.ExcellentCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.SpecializedCratesMigration;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editor's one-click converters, each reading its plug-in (a stand-in holding a small sample)
 * and registering the crates, keys and rewards it finds.
 */
class OneClickMigrationTest {

    /**
     * The player passed to every convert call; joined once for the whole class.
     */
    private static Player admin;

    @BeforeAll
    static void start() throws Exception {
        MigrationFixture.start();
        admin = MigrationFixture.server.join("Admin");
    }

    @BeforeEach
    void clear() {
        // Removes all crate types and keys, including those from earlier tests or a first start,
        // so the lookups below only find this test's results.
        MigrationFixture.clear();
    }

    /** Copies the sample into the plug-in's folder and enables its stand-in, which reads it. */
    private static void source(String sample, String plugin) throws Exception {
        MigrationFixture.sample(sample, plugin);
        // Order matters: the source plug-in reads its data folder on enable. It is loaded and
        // enabled only when not already present, so a second sample for the same plug-in name
        // within one run is copied but not read again.
        MigrationFixture.standIn(plugin);
    }

    private static CrateType crate(String id) {
        // Asserting here fails with the missing id instead of a NullPointerException further on.
        CrateType type = Crates.getCratesManager().getTypeByIdentifier(id);
        assertNotNull(type, "crate " + id);
        return type;
    }

    private static Key key(String id) {
        Key key = Crates.getKeysManager().getKeyByIdentifier(id);
        assertNotNull(key, "key " + id);
        return key;
    }

    private static List<Material> materials(List<Item> items) {
        // Each item is cast to BaseItem and built into an ItemStack; any other Item implementation
        // fails the cast.
        return items.stream().map(item -> ((BaseItem) item).build().getType()).collect(Collectors.toList());
    }

    @Test
    void customCrates() throws Exception {
        source("customcrates", "CustomCrates");
        // The assertions follow at once, so registration is expected to be complete when convert
        // returns.
        new CustomCratesMigration().convert(admin);

        key("vote_crate");
        CrateType crate = crate("vote_crate");
        assertEquals("&6Vote Crate", crate.getDisplayName());
        // The key shares the crate's id and is the only linked key.
        assertEquals(Set.of("vote_crate"), crate.getLinkedKeysIds());
        CustomReward reward = crate.getRegisteredRewards().get(0);
        assertEquals(40.0, reward.getWeight());
        assertEquals(List.of(Material.DIAMOND), materials(reward.getWinItems()));
        // [bc] and [msg] prefixes become plain console commands.
        assertEquals(List.of("say Diamonds!", "msg %player% Well done", "eco give %player% 5"), reward.getWinCommands());
    }

    @Test
    void specializedCrates() throws Exception {
        source("specializedcrates", "SpecializedCrates");
        new SpecializedCratesMigration().convert(admin);

        key("mystery");
        CrateType crate = crate("mystery");
        assertTrue(crate.isKeyRequired());
        assertEquals(0.0, crate.getOpenMoneyCost(), "a negative cost is clamped");
        assertEquals(30, crate.getOpenCooldownSeconds());
        CustomReward reward = crate.getRegisteredRewards().get(0);
        assertEquals("jewel", reward.getIdentifier());
        assertEquals(List.of("eco give %player% 10"), reward.getWinCommands());
        // The display item is given, without its written-chance lore line.
        assertEquals(List.of(Material.EMERALD), materials(reward.getWinItems()));
        assertEquals(List.of("§7Shiny"), reward.getDisplayItem().build().getItemMeta().getLore());
    }

    @Test
    void advancedCrates() throws Exception {
        source("advancedcrates", "AdvancedCrates");
        new AdvancedCratesMigration().convert(admin);

        key("monthly_key");
        // Here key and crate ids differ: the crate links the separately named monthly_key.
        CrateType crate = crate("monthly");
        assertEquals(Set.of("monthly_key"), crate.getLinkedKeysIds());
        CustomReward reward = crate.getRegisteredRewards().get(0);
        assertEquals(60.0, reward.getWeight());
        assertTrue(reward.getWinItems().isEmpty(), "give-item: false gives no item");
        assertEquals(List.of("give %player% gold_ingot 1"), reward.getWinCommands());
    }

    @Test
    void aquaticCrates() throws Exception {
        source("aquaticcrates", "AquaticCrates");
        new AquaticCratesMigration().convert(admin);

        key("rare_key");
        // Only the first registered reward is inspected; its id, weight 10 and iron sword come
        // from the sample as given.
        CustomReward reward = crate("rare").getRegisteredRewards().get(0);
        assertEquals("sword", reward.getIdentifier());
        assertEquals(10.0, reward.getWeight());
        assertEquals(List.of(Material.IRON_SWORD), materials(reward.getWinItems()));
    }

    @Test
    void excellentCrates() throws Exception {
        source("excellentcrates/api", "ExcellentCrates");
        new ExcellentCratesMigration().convert(admin);

        assertTrue(key("daily").isVirtual());
        CrateType crate = crate("daily");
        // The display name keeps its hex color code as written.
        assertEquals("&#ff0000Daily", crate.getDisplayName());
        assertEquals(250.0, crate.getOpenMoneyCost());
        assertEquals(60, crate.getOpenCooldownSeconds());
        // The key comes from the enabled key cost.
        assertTrue(crate.isKeyRequired());
        assertEquals(Set.of("daily"), crate.getLinkedKeysIds());
        CustomReward reward = crate.getRegisteredRewards().get(0);
        assertEquals(50.0, reward.getWeight());
        // The per-reward win limit of 2 is carried over.
        assertEquals(2, reward.getWinLimits());
        assertEquals(List.of("say hi"), reward.getWinCommands());
        assertEquals(List.of(Material.APPLE), materials(reward.getWinItems()));
    }

    @Test
    void crazyCrates() throws Exception {
        source("crazycrates/api", "CrazyCrates");
        new CrazyCratesMigration().convert(admin);

        // The key takes the crate's id, with its capital letter kept.
        key("Weekly");
        List<CustomReward> rewards = crate("Weekly").getRegisteredRewards();
        // Weights 1 and 3 become 25 and 75 percent.
        assertEquals(List.of(25.0, 75.0), rewards.stream().map(CustomReward::getWeight).collect(Collectors.toList()));
        // The first prize's permission entry becomes a restricted permission on the reward.
        assertEquals(List.of("no.diamonds"), rewards.get(0).getRestrictedPermissions());
        // A prize without items gives its display item.
        assertEquals(List.of(Material.COAL), materials(rewards.get(1).getWinItems()));
    }
}
