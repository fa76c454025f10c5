/*
 * Fills placeholder tokens in a Bukkit item's lore. The item is changed only when it has lore and
 * some line contains a token key. That check uses a cheap substring scan in containsAnyToken. The
 * replacement itself is done by the rich item wrapper.
 */
package com.norsavo.phoenixcrates.utilities;

import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public final class ItemUtil {

    private ItemUtil() { }

    public static boolean hasLore(ItemStack item) {
        // Short-circuiting means a null item or an item without meta returns false before
        // getItemMeta is called.
        return item != null && item.hasItemMeta() && item.getItemMeta().hasLore();
    }


    public static void replaceLoreTokens(ItemStack item, Map<String, String> tokens) {
        if (tokens == null || tokens.isEmpty() || !hasLore(item)) return;
        List<String> lore = item.getItemMeta().getLore();
        // Skipping here leaves the item's meta untouched when no key appears.
        if (!containsAnyToken(lore, tokens.keySet())) return;

        // Replace through the rich item wrapper and copy its meta back onto the Bukkit item.
        RItemStack rich = RItemStack.of(item).replaceLoreTokens(tokens);
        item.setItemMeta(rich.bukkit().getItemMeta());
    }

    public static boolean containsAnyToken(List<String> lore, Collection<String> tokens) {
        if (lore == null) return false;
        for (String line : lore) {
            if (line == null) continue;
            for (String token : tokens) {
                // This is a plain substring test, so the key "{a}" matches the line "x{a}y".
                if (line.contains(token)) {
                    return true;
                }
            }
        }
        return false;
    }
}
