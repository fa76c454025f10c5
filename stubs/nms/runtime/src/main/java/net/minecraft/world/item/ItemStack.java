// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): an item stack: a copy of a Bukkit item.
package net.minecraft.world.item;

import org.bukkit.Material;

public class ItemStack {
    /**
     * The empty stack.
     */
    public static final ItemStack b = new ItemStack(null);

    private final org.bukkit.inventory.ItemStack bukkit;

    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit == null || bukkit.getType() == Material.AIR ? null : bukkit.clone();
    }

    /**
     * A copy of the Bukkit item (air when empty).
     */
    public org.bukkit.inventory.ItemStack toBukkit() {
        return bukkit == null ? new org.bukkit.inventory.ItemStack(Material.AIR) : bukkit.clone();
    }

    @Override
    public String toString() {
        return describe(bukkit);
    }

    /**
     * "AMOUNT MATERIAL \"name\"", or "empty".
     */
    public static String describe(org.bukkit.inventory.ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return "empty";
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " \"" + item.getItemMeta().getDisplayName() + "\"" : "";
        return item.getAmount() + " " + item.getType().name() + name;
    }
}
