// Stand-in for the Bukkit API: AnvilInventory.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    String getRenameText();
}
