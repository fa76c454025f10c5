/*
 * Shared formatting helpers and material lists, built once when the class is initialised. The
 * static block fills AVAILABLE_MATERIALS in a fixed order: a player head, the chest-like blocks, a
 * barrier and a dragon egg come first, then every other solid block material that passes a name
 * filter. load() exists so callers can trigger that initialisation at a chosen moment.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public class Constants {
    /**
     * A leading space, then a hex colour from Ui.hex (given "&e" as its second argument), then
     * "(ADDON)" in small caps.
     */
    public static String ADDON_TAG = " " + Ui.hex("&#E99411", "&e") + Ui.smallCaps("(ADDON)");
    /**
     * Prepends the name, coloured with the gold hex, to ADDON_TAG. The result reads as the name
     * followed by the addon tag.
     */
    public static Translatable addon(String name) {
        return Translatable.concatenate(Translatable.literal(Ui.hex("&#FFD700", "&e") + name), ADDON_TAG);
    }
    /**
     * "#.#" keeps at most one decimal and drops trailing zeros, so 3.0 prints "3" and 2.46 prints
     * "2.5". DECIMAL2_FORMAT does the same with two decimals.
     */
    public static DecimalFormat DECIMAL1_FORMAT = new DecimalFormat("#.#");
    public static DecimalFormat DECIMAL2_FORMAT = new DecimalFormat("#.##");

    public static final List<XItemFlag> ITEM_FLAGS = ItemStackUtil.DEFAULT_HIDE_FLAGS;

    public static final XMaterial[] CHEST_MATERIALS = new XMaterial[]{
            XMaterial.CHEST, XMaterial.ENDER_CHEST, XMaterial.SHULKER_BOX,
            XMaterial.WHITE_SHULKER_BOX, XMaterial.ORANGE_SHULKER_BOX, XMaterial.MAGENTA_SHULKER_BOX,
            XMaterial.LIGHT_BLUE_SHULKER_BOX, XMaterial.YELLOW_SHULKER_BOX, XMaterial.LIME_SHULKER_BOX,
            XMaterial.PINK_SHULKER_BOX, XMaterial.GRAY_SHULKER_BOX, XMaterial.LIGHT_GRAY_SHULKER_BOX,
            XMaterial.CYAN_SHULKER_BOX, XMaterial.PURPLE_SHULKER_BOX, XMaterial.BLUE_SHULKER_BOX,
            XMaterial.BROWN_SHULKER_BOX, XMaterial.GREEN_SHULKER_BOX, XMaterial.RED_SHULKER_BOX,
            XMaterial.BLACK_SHULKER_BOX, XMaterial.TRAPPED_CHEST};

    /**
     * This field is public and not final, so code elsewhere can reassign it or modify the list.
     */
    public static List<XMaterial> AVAILABLE_MATERIALS;

    static {
        // Keywords are matched as substrings of the Bukkit material name, so "STAIR" removes every
        // stairs block, for example OAK_STAIRS.
        List<String> prohibitedKeywords = Arrays.asList("CAKE", "SIGN", "FAN", "BANNER", "BED", "BUTTON", "DRIPSTONE", "BUD", "CAMPFIRE", "LANTERN",
                "BELL", "DOOR", "PLATE", "GATE", "CORAL", "EGG", "GLASS_PANE", "MELON", "CHAIN", "BARS", "FENCE",
                "BAMBOO", "CONDUIT", "ROD", "STAND", "PISTON", "CLUSTER", "WATER_CAULDRON", "LAVA_CAULDRON",
                "POWDER_SNOW_CAULDRON", "FROSTED_ICE", "CACTUS", "STAIR", "SLAB");
        // Materials in this list bypass the keyword filter. SEA_LANTERN contains "LANTERN" but is
        // kept.
        List<XMaterial> allowedMaterials = Arrays.asList(XMaterial.SEA_LANTERN);

        AVAILABLE_MATERIALS = new ArrayList<>();

        AVAILABLE_MATERIALS.add(XMaterial.PLAYER_HEAD);
        AVAILABLE_MATERIALS.addAll(Arrays.asList(CHEST_MATERIALS));
        AVAILABLE_MATERIALS.add(XMaterial.BARRIER);

        AVAILABLE_MATERIALS.add(XMaterial.DRAGON_EGG);

        for (Material material : Material.values()) {
            // Filter out non-placeable blocks, odd shapes, and unwanted types
            if (material.isBlock() && material.isSolid()) {
                try {
                    XMaterial displayMaterial = XMaterial.matchXMaterial(material);

                    // The contains check stops duplicates. CHEST is already present from
                    // CHEST_MATERIALS, so it is not added a second time.
                    if (!AVAILABLE_MATERIALS.contains(displayMaterial)
                            && (allowedMaterials.contains(displayMaterial) || prohibitedKeywords.stream().noneMatch(material.name()::contains))) {
                        AVAILABLE_MATERIALS.add(displayMaterial);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * The method body is empty. Calling it forces class initialisation, which runs the static
     * block.
     */
    public static void load() {}
}
