/*
 * Supplies the skull item shown for a crate block. Chests and ender chests get textured skulls
 * built once when the class loads. Other block types get a skull from their own base64 texture if
 * they have one, and otherwise a shared default skull.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Maps;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CrateSkullFetcher {
    private static final ItemStack DEFAULT_ITEM;
    /**
     * Keyed by the crate's Bukkit material; it is filled only in the static block and only read
     * afterwards.
     */
    private static final Map<Material, ItemStack> SKULLS_ITEM = Maps.newHashMap();

    static {
        String prefix = "http://textures.minecraft.net/texture/";
        SKULLS_ITEM.put(Material.CHEST, Utilities.getNMSFactory().createTexturedSkullFromUrl(prefix + "d5c6dc2bbf51c36cfc7714585a6a5683ef2b14d47d8ff714654a893f5da622"));
        SKULLS_ITEM.put(Material.ENDER_CHEST, Utilities.getNMSFactory().createTexturedSkullFromUrl(prefix + "a6cc486c2be1cb9dfcb2e53dd9a3e9a883bfadb27cb956f1896d602b4067"));
        DEFAULT_ITEM = Utilities.getNMSFactory().createTexturedSkullFromUrl(prefix + "6b0255b686edff78ff87326441ed8af8ada153821d83f0158e5735c6b839daf8");
    }

    public static ItemStack fetchSkull(CrateBlockType crateType) {
        ItemStack cachedSkull = SKULLS_ITEM.get(crateType.getBukkitMaterial());
        if (cachedSkull == null) {
            if (crateType.isDataBase64()) {
                // Builds a fresh item on each call.
                return Utilities.getNMSFactory().createTexturedSkullFromBase64(crateType.getTexture());
            } else {
                return DEFAULT_ITEM;
            }
        }
        // Cached and default items are returned as the same shared instances, so a change one
        // caller makes shows up in every later fetch.
        return cachedSkull;
    }
}
