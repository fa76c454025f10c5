/*
 * Runs storage jobs against one plugin instance that MigrationFixture.start() brings up before all
 * tests; the tests share its data folder and stored player data. Each test changes some state,
 * triggers a job that finishes later (a crate save, a reload command, a bulk task), then polls
 * with MigrationFixture.await until the effect shows on disk, in memory or in stored data. The
 * read and storedVirtualKeys helpers let those polls inspect the file text and the data layer.
 */
package com.norsavo.phoenixcrates.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.players.PlayerDataBulkTask;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.actor.CommandActor;
import com.norsavo.phoenixcrates.thirdparty.MigrationFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Storage jobs on the Lite edition started in-process: custom item copies kept in the crate file,
 * the staged reload, and the all-player bulk edit (reached by command only with a Premium licence).
 */
class StorageTest {

    /**
     * Shared by every test; set once by start.
     */
    private static PhoenixCrates plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = MigrationFixture.start();
    }

    /**
     * Wraps the checked IOException in an IllegalStateException, so the helper can be called
     * inside lambdas such as the await conditions.
     */
    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Goes through getPlayerDataLayer().fetchByUniqueId rather than the players manager's fetch,
     * and blocks on the future with get(), so the count comes from what was stored.
     */
    private static int storedVirtualKeys(UUID player, String key) throws Exception {
        return PlayerData.from(plugin.getPlayersManager().getPlayerDataLayer().fetchByUniqueId(player).get()).getVirtualKeys(key);
    }

    @Test
    void itemStorageKeepsCustomItemCopies() throws Exception {
        CrateType type = plugin.getCratesManager().getTypeByIdentifier("example3");
        CustomReward reward = type.getRegisteredRewards().get(0);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("Stored Blade");
        sword.setItemMeta(meta);
        reward.setDisplayItem(new CustomItem(sword));

        // The save completes later, so the test waits until the crate file text contains
        // stored_blade:, the key expected for the item named Stored Blade, before querying the
        // item storage.
        plugin.getCratesManager().saveCrateType(type);

        File file = new File(plugin.getDataFolder(), "crates/example3.yml");
        MigrationFixture.await(() -> read(file).contains("stored_blade:"));
        // The display item's storage id is the reference under which getItemStorage returns a
        // copy; the copy must still carry the display name set above.
        String reference = CustomItem.unsafe().getStorageId(reward.getDisplayItem());
        ItemStack copy = plugin.getItemStorage().getItemByReference(reference);
        assertEquals("Stored Blade", copy.getItemMeta().getDisplayName());
    }

    @Test
    void stagedReloadAppliesChangedFiles() throws Exception {
        File file = new File(plugin.getDataFolder(), "crates/example2.yml");
        // With (?m) the ^ anchors at each line start, so replaceFirst changes only the first
        // display-name line indented by exactly two spaces.
        Files.writeString(file.toPath(), read(file).replaceFirst("(?m)^  display-name: .*", "  display-name: Reloaded"));

        // The reload command is sent from the console and applied later, so the check polls until
        // the crate type reports the new name.
        MigrationFixture.server.dispatchCommand(MigrationFixture.server.getConsoleSender(), "phoenixcrates reload");
        MigrationFixture.await(() -> "Reloaded".equals(plugin.getCratesManager().getTypeByIdentifier("example2").getDisplayName()));
    }

    @Test
    void bulkTaskResetsStoredPlayers() throws Exception {
        OfflinePlayer offline = MigrationFixture.server.getOfflinePlayer("Stored");
        PlayerData data = plugin.getPlayersManager().fetchPlayerDataAsync(offline).get();
        // Waits until the record has a database id above 0 before any keys are written for it.
        MigrationFixture.await(() -> data.getDatabaseId() > 0);
        data.setVirtualKeys("example1", 5);
        // saveNow is awaited with get(), then the cached copy is dropped, so the following read
        // must come from storage; the assert confirms that 5 was persisted.
        plugin.getPlayersManager().saveNow(data).get();
        plugin.getPlayersManager().disposeCachedPlayerData(offline.getUniqueId());
        assertEquals(5, storedVirtualKeys(offline.getUniqueId(), "example1"));

        // start must return true. The lambda sets example1 keys to 0 for each player it is given;
        // the result lands in storage later, so the await polls until the stored count reads 0.
        assertTrue(PlayerDataBulkTask.start(new CommandActor(MigrationFixture.server.getConsoleSender()), "reset", player -> {
            player.setVirtualKeys("example1", 0);
            return true;
        }));
        MigrationFixture.await(() -> {
            try {
                return storedVirtualKeys(offline.getUniqueId(), "example1") == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
