package com.norsavo.phoenixcrates.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The {@code migrate} command's importers, each run confirmed on a small hand-made source folder:
 * what they leave as crates, keys, rewards, placements and player data.
 */
class ImporterMigrationTest {

    private static PhoenixCrates plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = MigrationFixture.start();
    }

    @BeforeEach
    void clear() {
        MigrationFixture.clear();
    }

    /** Dispatches {@code /phoenixcrates migrate <source> confirm} and waits for its marker file. */
    private static void migrate(String source) {
        File marker = new File(plugin.getDataFolder(), "migrations/" + source + ".applied");
        marker.delete();
        MigrationFixture.server.dispatchCommand(MigrationFixture.server.getConsoleSender(), "phoenixcrates migrate " + source + " confirm");
        MigrationFixture.await(marker::isFile);
        // the run ends (and frees the next one) once its report is written
        MigrationFixture.server.getScheduler().awaitAsync(2_000L);
    }

    private static Map<String, CustomReward> rewards(CrateType type) {
        return type.getRegisteredRewards().stream().collect(Collectors.toMap(CustomReward::getIdentifier, reward -> reward));
    }

    private static int virtualKeys(UUID player, String key) throws Exception {
        return PlayerData.from(plugin.getPlayersManager().getPlayerDataLayer().fetchByUniqueId(player).get()).getVirtualKeys(key);
    }

    @Test
    void excellentCratesConfigsAndSqlDataAreImported() throws Exception {
        File source = MigrationFixture.sample("excellentcrates/v6", "ExcellentCrates");
        MigrationFixture.sqlite(new File(source, "data.sql"), new File(source, "data.db"));

        migrate("excellentcrates");

        Key key = Crates.getKeysManager().getKeyByIdentifier("vote");
        assertNotNull(key);
        assertTrue(key.isVirtual());

        CrateType crate = Crates.getCratesManager().getTypeByIdentifier("vote");
        assertNotNull(crate);
        assertTrue(crate.isKeyRequired());
        assertEquals(List.of("vote"), List.copyOf(crate.getLinkedKeysIds()));
        assertEquals(100.0, crate.getOpenMoneyCost());
        assertEquals(60, crate.getOpenCooldownSeconds());

        // Weights 3 and 1 in one rarity tier give 75 and 25.
        Map<String, CustomReward> rewards = rewards(crate);
        assertEquals(75.0, rewards.get("diamond").getWeight());
        assertEquals(25.0, rewards.get("money").getWeight());
        // A plain item and an SNBT item (read through the server's item factory) are given.
        List<ItemStack> items = rewards.get("diamond").getWinItems().stream().map(item -> ((BaseItem) item).build()).collect(Collectors.toList());
        assertEquals(List.of(Material.DIAMOND, Material.GOLDEN_APPLE), items.stream().map(ItemStack::getType).collect(Collectors.toList()));
        assertEquals(4, items.get(1).getAmount());
        assertEquals(List.of("eco give %player% 100"), rewards.get("money").getWinCommands());

        // The valid block position is placed, the broken one only reported.
        List<CrateLocation> placed = plugin.getCratesManager().getLocationsConfiguration().getLocations().get("vote");
        assertEquals(1, placed.size());
        assertEquals(List.of("world", 10, 64, -5), List.of(placed.get(0).getWorld(), placed.get(0).getX(), placed.get(0).getY(), placed.get(0).getZ()));

        // The SQL user row gives the player's virtual keys; a backup was taken first.
        assertEquals(3, virtualKeys(UUID.fromString("0b2c4d6e-0000-4000-8000-000000000001"), "vote"));
        File[] backups = new File(plugin.getDataFolder(), "backups").listFiles((dir, name) -> name.startsWith("migration-excellentcrates-"));
        assertNotNull(backups);
        assertTrue(backups.length > 0 && new File(backups[0], "players.json").isFile());
    }

    @Test
    void excellentCrates7LayoutIsImported() throws Exception {
        MigrationFixture.sample("excellentcrates/v7", "ExcellentCrates");

        migrate("excellentcrates");

        Key key = Crates.getKeysManager().getKeyByIdentifier("event");
        assertNotNull(key);
        assertFalse(key.isVirtual());
        CrateType crate = Crates.getCratesManager().getTypeByIdentifier("event");
        assertNotNull(crate);
        // A reward whose only item is a key of this plugin becomes a give-key command; the
        // reward file that is missing is left out.
        Map<String, CustomReward> rewards = rewards(crate);
        assertEquals(1, rewards.size());
        assertEquals(List.of("phoenixcrates giveKey event %player% 2"), rewards.get("gem").getWinCommands());
        assertEquals(100.0, rewards.get("gem").getWeight());
    }

    @Test
    void crazyCratesFilesLocationsAndDataAreImported() throws Exception {
        MigrationFixture.sample("crazycrates/files", "CrazyCrates");

        migrate("crazycrates");

        // The key takes the crate's id and turns virtual because a player holds virtual stock.
        Key key = Crates.getKeysManager().getKeyByIdentifier("classic");
        assertNotNull(key);
        assertTrue(key.isVirtual());

        CrateType crate = Crates.getCratesManager().getTypeByIdentifier("classic");
        assertNotNull(crate);
        assertEquals(List.of("classic"), List.copyOf(crate.getLinkedKeysIds()));
        Map<String, CustomReward> rewards = rewards(crate);
        assertEquals(75.0, rewards.get("classic_1").getWeight());
        assertEquals(25.0, rewards.get("classic_2").getWeight());
        assertEquals(3, ((BaseItem) rewards.get("classic_1").getWinItems().get(0)).build().getAmount());
        assertEquals(List.of("eco give %player% 10 (Money)"), rewards.get("classic_2").getWinCommands());

        CrateLocation placed = plugin.getCratesManager().getLocationsConfiguration().getLocations().get("classic").get(0);
        assertEquals(List.of(3, 65, 7), List.of(placed.getX(), placed.getY(), placed.getZ()));
        assertEquals(4, virtualKeys(UUID.fromString("0b2c4d6e-0000-4000-8000-000000000002"), "classic"));
    }

    @Test
    void withoutConfirmOnlyPreviews() throws Exception {
        MigrationFixture.sample("crazycrates/files", "CrazyCrates");
        File reports = new File(plugin.getDataFolder(), "migrations");
        String[] backupsBefore = new File(plugin.getDataFolder(), "backups").list();

        MigrationFixture.server.dispatchCommand(MigrationFixture.server.getConsoleSender(), "phoenixcrates migrate crazycrates");
        MigrationFixture.await(() -> {
            String[] dryRuns = reports.list((dir, name) -> name.endsWith("-dry-run.txt"));
            return dryRuns != null && dryRuns.length > 0;
        });
        MigrationFixture.server.getScheduler().awaitAsync(2_000L);

        // The plan is reported, but nothing is registered, placed or backed up.
        assertNull(Crates.getCratesManager().getTypeByIdentifier("classic"));
        assertNull(Crates.getKeysManager().getKeyByIdentifier("classic"));
        assertEquals(backupsBefore == null ? 0 : backupsBefore.length, new File(plugin.getDataFolder(), "backups").list().length);
    }
}
