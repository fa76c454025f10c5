/*
 * Checks KeyFacade's counting, taking and stack splitting of keys on players from RuntimeFixture.
 * RuntimeFixture.init must run once before any test so that the plug-in object and its players
 * manager exist. Each test joins a freshly numbered player, so inventories and stored key data do
 * not carry over between tests.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * Counting, taking and giving keys: virtual keys live in the player's data, physical keys are
 * tagged items in the inventory.
 */
class KeysTest {

    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    /**
     * The amount is set after the item is created, so one tagged item stack stands for several
     * keys of the same kind.
     */
    private static ItemStack keyItems(Key key, int amount) {
        ItemStack item = key.createItemStack();
        item.setAmount(amount);
        return item;
    }

    @Test
    void virtualKeysAreCountedFromPlayerData() {
        Key key = Key.buildDefault("vote");
        key.setVirtual(true);
        StandInPlayer player = RuntimeFixture.player("Virtual");
        RuntimeFixture.data(player).setVirtualKeys("vote", 7);

        // The 7 comes only from the count stored in PlayerData, since the inventory is empty;
        // disabling the key then gives 0 while the stored count is left as it was.
        assertEquals(7, KeyFacade.countTotalAvailableKeys(key, player));
        key.setEnabled(false);
        assertEquals(0, KeyFacade.countTotalAvailableKeys(key, player), "a disabled key counts as none");
    }

    @Test
    void physicalKeysAreCountedAndTakenAcrossStacks() {
        Key key = Key.buildDefault("daily");
        Key other = Key.buildDefault("weekly");
        StandInPlayer player = RuntimeFixture.player("Physical");
        player.getInventory().setItem(0, keyItems(key, 3));
        player.getInventory().setItem(1, keyItems(other, 5));
        player.getInventory().setItem(2, new ItemStack(Material.TRIPWIRE_HOOK, 9));
        // A second stack of the same key in slot 3 means the expected 7 is 3 + 4 across slots that
        // are not next to each other, while the other key's 5 and the 9 untagged hooks are
        // skipped.
        player.getInventory().setItem(3, keyItems(key, 4));

        assertEquals(7, KeyFacade.countTotalAvailableKeys(key, player), "only items tagged with this key count");

        // Neither stack holds 5 keys on its own, so taking 5 of the 7 must draw from both, leaving
        // 2; the other key's stack and the plain hooks keep their amounts.
        List<ItemStack> taken = KeyFacade.removeInventoryKeys(key, player, 5);
        assertEquals(5, KeyFacade.countItems(taken));
        assertEquals(2, KeyFacade.countInventoryKeys(key, player));
        assertEquals(5, KeyFacade.countInventoryKeys(other, player));
        assertEquals(9, player.getInventory().getItem(2).getAmount());

        // Asking for 10 when only 2 are held returns just those 2, with no failure, and empties
        // the key from the inventory.
        assertEquals(2, KeyFacade.countItems(KeyFacade.removeInventoryKeys(key, player, 10)), "no more than the player holds");
        assertEquals(0, KeyFacade.countInventoryKeys(key, player));
    }

    @Test
    void givenPhysicalKeysAreSplitIntoFullStacks() {
        Key key = Key.buildDefault("bulk");
        // 130 is split by the item's stack size of 64 into 64 + 64 + 2, and the last stack carries
        // the remainder.
        List<ItemStack> stacks = KeyFacade.splitIntoStacks(key.createItemStack(), 130);

        assertEquals(List.of(64, 64, 2), stacks.stream().map(ItemStack::getAmount).collect(Collectors.toList()));
        StandInPlayer player = RuntimeFixture.player("Bulk");
        stacks.forEach(stack -> player.getInventory().addItem(stack));
        assertEquals(130, KeyFacade.countInventoryKeys(key, player), "each stack is still a key");
    }
}
