/*
 * Builds, at class initialization, the shared material lists: fixed chest and shulker box
 * materials, then a list that starts with a player head, those chests, a barrier and a dragon egg.
 * That list is extended with each solid, non-transparent block material of the running server
 * whose name avoids a set of keywords. It also holds two decimal formats.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public class Constants {

    /**
     * Pattern "#.#" keeps at most one fraction digit and drops trailing zeros, so 3.0 prints as
     * "3"; the "#.##" format below does the same with two digits.
     */
    public static DecimalFormat DECIMAL1_FORMAT = new DecimalFormat("#.#");
    public static DecimalFormat DECIMAL2_FORMAT = new DecimalFormat("#.##");
    public static final XMaterial[] CHEST_MATERIALS = {
            XMaterial.CHEST, XMaterial.ENDER_CHEST,
            XMaterial.SHULKER_BOX, XMaterial.WHITE_SHULKER_BOX,
            XMaterial.ORANGE_SHULKER_BOX, XMaterial.MAGENTA_SHULKER_BOX,
            XMaterial.LIGHT_BLUE_SHULKER_BOX, XMaterial.YELLOW_SHULKER_BOX,
            XMaterial.LIME_SHULKER_BOX, XMaterial.PINK_SHULKER_BOX,
            XMaterial.GRAY_SHULKER_BOX, XMaterial.LIGHT_GRAY_SHULKER_BOX,
            XMaterial.CYAN_SHULKER_BOX, XMaterial.PURPLE_SHULKER_BOX,
            XMaterial.BLUE_SHULKER_BOX, XMaterial.BROWN_SHULKER_BOX,
            XMaterial.GREEN_SHULKER_BOX, XMaterial.RED_SHULKER_BOX,
            XMaterial.BLACK_SHULKER_BOX, XMaterial.TRAPPED_CHEST
    };
    /**
     * List of available materials
     */
    public static List<XMaterial> AVAILABLE_MATERIALS;

    static {
        // Keywords are matched as substrings of the Bukkit material name, so "STAIR" removes every
        // stairs block and "BED" also removes names such as BEDROCK.
        List<String> prohibitedKeywords = Arrays.asList(
                "CAKE", "SIGN", "FAN", "BANNER", "BED", "BUTTON", "DRIPSTONE",
                "BUD", "CAMPFIRE", "LANTERN", "BELL", "DOOR", "PLATE", "GATE",
                "CORAL", "EGG", "GLASS_PANE", "MELON", "CHAIN", "BARS", "FENCE",
                "BAMBOO", "CONDUIT", "ROD", "STAND", "PISTON", "CLUSTER",
                "WATER_CAULDRON", "LAVA_CAULDRON", "POWDER_SNOW_CAULDRON", "FROSTED_ICE",
                "CACTUS", "STAIR", "SLAB"
        );

        // Materials listed here skip the keyword check, so SEA_LANTERN survives the "LANTERN"
        // keyword.
        List<XMaterial> allowedMaterials = Arrays.asList(
                XMaterial.SEA_LANTERN
        );

        AVAILABLE_MATERIALS = new ArrayList<>();

        // Fixed entries go in first so they lead the list, and the contains check below skips them
        // when the server scan reaches the same materials.
        AVAILABLE_MATERIALS.add(XMaterial.PLAYER_HEAD);
        AVAILABLE_MATERIALS.addAll(Arrays.asList(CHEST_MATERIALS));
        AVAILABLE_MATERIALS.add(XMaterial.BARRIER);
        AVAILABLE_MATERIALS.add(XMaterial.DRAGON_EGG);

        for (Material material : Material.values()) {
            if (!material.isBlock() || !material.isSolid() || material.isTransparent()) {
                continue;
            }

            try {
                // Materials that XMaterial cannot match throw IllegalArgumentException, which the
                // catch below swallows, so the material is left out.
                XMaterial displayMaterial = XMaterial.matchXMaterial(material);

                if (AVAILABLE_MATERIALS.contains(displayMaterial)) {
                    continue;
                }

                boolean isProhibited = false;
                if (!allowedMaterials.contains(displayMaterial)) {
                    for (String keyword : prohibitedKeywords) {
                        if (material.name().contains(keyword)) {
                            isProhibited = true;
                            break;
                        }
                    }
                }

                if (isProhibited) {
                    continue;
                }

                AVAILABLE_MATERIALS.add(displayMaterial);
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    /**
     * Has no body; calling it forces class initialization, which runs the static block above.
     */
    public static void load() {
    }
}
