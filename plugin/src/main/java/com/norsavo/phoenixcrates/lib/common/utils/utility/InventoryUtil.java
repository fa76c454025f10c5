package com.norsavo.phoenixcrates.lib.common.utils.utility;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Chest slots as columns and rows, both counted from 1: column 1 row 1 is slot 0, column 9 row 2
 * is slot 17.
 */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    public static int getPositionRaw(int x, int y) {
        return (y - 1) * 9 + (x - 1);
    }

    /**
     * {column, row} of the slot.
     */
    public static int[] getXYPosition(int slot) {
        return new int[]{slot % 9 + 1, slot / 9 + 1};
    }

    /**
     * Whether the player's storage (the 36 main slots) has an empty slot.
     */
    public static boolean hasAvaliableSlot(Player player) {
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (ItemStack item : contents) {
            if (item == null || item.getType().isAir()) return true;
        }
        return false;
    }
}
