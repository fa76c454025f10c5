package com.norsavo.phoenixcrates.sdk.platforms.server.internal;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player heads for skull textures that are not Base64 values.
 */
public final class Skulls {

    private Skulls() {
    }

    /**
     * A texture URL ("http…" or a textures.minecraft.net id) gives a head with that skin; anything
     * else is taken as a player name and gives that player's head.
     */
    public static ItemStack getPlayerHead(String texture) {
        String value = texture.trim();
        if (value.startsWith("http://") || value.startsWith("https://") || value.matches("[0-9a-fA-F]{40,}")) {
            String url = value.startsWith("http") ? value : "https://textures.minecraft.net/texture/" + value;
            return Utilities.getNMSFactory().createTexturedSkullFromBase64(Utilities.getNMSFactory().convertTextureUrlToBase64(url));
        }
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        if (head.getItemMeta() instanceof SkullMeta meta) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(value));
            head.setItemMeta(meta);
        }
        return head;
    }
}
