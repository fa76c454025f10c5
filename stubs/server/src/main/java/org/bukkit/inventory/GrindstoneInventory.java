// Stand-in for the Bukkit API: GrindstoneInventory (two inputs and the result).
package org.bukkit.inventory;

public interface GrindstoneInventory extends Inventory {
}
