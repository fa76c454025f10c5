// Stand-in for the Bukkit API: ArmorMeta (armour items; its presence tells that the server knows armour trims).
package org.bukkit.inventory.meta;

public interface ArmorMeta extends ItemMeta {
    @Override
    ArmorMeta clone();
}
