// Stand-in for the Bukkit API: a human (player) with an inventory and open menus.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike Bukkit's HumanEntity, this does not extend AnimalTamer, so it cannot be passed where an
 * AnimalTamer is expected.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    String getName();

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void openInventory(InventoryView inventory);

    void closeInventory();

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    boolean hasCooldown(Material material);

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);

    boolean isBlocking();

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
