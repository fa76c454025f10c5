/*
 * Holds shared static values for crate display: a colored addon label helper, two decimal formats,
 * the item flags to hide, the chest and shulker materials, and a list of block materials built
 * once when the class initializes. The static block fills AVAILABLE_MATERIALS in a fixed order:
 * player head, the chest materials, barrier, dragon egg, then each solid block from
 * Material.values() that passes a name filter.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

public class Constants {

    /**
     * A leading space, a color prefix from Ui.hex given a hex code and a legacy code, then the
     * small-caps label; addon() appends it after the colored id.
     */
    public static String ADDON_TAG = " " + Ui.hex("&#E99411", "&e") + Ui.smallCaps("(ADDON)");

    /**
     * Joins the colored id literal and ADDON_TAG into one Translatable, so the tag always follows
     * the id.
     */
    public static Translatable addon(String id) {
        return Translatable.concatenate(Translatable.literal(Ui.hex("&#FFD700", "&e") + id), ADDON_TAG);
    }

    /**
     * At most one fractional digit, with trailing zeros dropped: 3.14 formats as "3.1" and 2.0 as
     * "2". DECIMAL2_FORMAT keeps up to two digits, so 3.14 stays "3.14".
     */
    public static DecimalFormat DECIMAL1_FORMAT = new DecimalFormat("#.#");
    public static DecimalFormat DECIMAL2_FORMAT = new DecimalFormat("#.##");

    public static final List<ItemFlag> ITEM_FLAGS = ItemStackUtil.DEFAULT_HIDE_FLAGS;
    public static final Material[] CHEST_MATERIALS = new Material[]{
            Material.CHEST,
            Material.ENDER_CHEST,
            Material.SHULKER_BOX,
            Material.WHITE_SHULKER_BOX,
            Material.ORANGE_SHULKER_BOX,
            Material.MAGENTA_SHULKER_BOX,
            Material.LIGHT_BLUE_SHULKER_BOX,
            Material.YELLOW_SHULKER_BOX,
            Material.LIME_SHULKER_BOX,
            Material.PINK_SHULKER_BOX,
            Material.GRAY_SHULKER_BOX,
            Material.LIGHT_GRAY_SHULKER_BOX,
            Material.CYAN_SHULKER_BOX,
            Material.PURPLE_SHULKER_BOX,
            Material.BLUE_SHULKER_BOX,
            Material.BROWN_SHULKER_BOX,
            Material.GREEN_SHULKER_BOX,
            Material.RED_SHULKER_BOX,
            Material.BLACK_SHULKER_BOX,
            Material.TRAPPED_CHEST
    };
    /**
     * Assigned and filled by the static block. Entries found by the loop are unique because each
     * one is checked with contains before it is added.
     */
    public static List<Material> AVAILABLE_MATERIALS;

    /**
     * Has no body, but calling it still forces class initialization, so the static block has run
     * and AVAILABLE_MATERIALS is filled once it returns.
     */
    public static void load() {

    }

    // Builds the list of solid block materials usable as crate displays, skipping names that match a prohibited keyword.
    static {
        // Matched as substrings of the enum name, so "STAIR" removes OAK_STAIRS and any other
        // material whose name contains it.
        List<String> prohibitedKeyWords = Arrays.asList(
                "CAKE",
                "SIGN",
                "FAN",
                "BANNER",
                "BED",
                "BUTTON",
                "DRIPSTONE",
                "BUD",
                "CAMPFIRE",
                "LANTERN",
                "BELL",
                "DOOR",
                "PLATE",
                "GATE",
                "CORAL",
                "EGG",
                "GLASS_PANE",
                "MELON",
                "CHAIN",
                "BARS",
                "FENCE",
                "BAMBOO",
                "CONDUIT",
                "ROD",
                "STAND",
                "PISTON",
                "CLUSTER",
                "WATER_CAULDRON",
                "LAVA_CAULDRON",
                "POWDER_SNOW_CAULDRON",
                "FROSTED_ICE",
                "CACTUS",
                "STAIR",
                "SLAB"
        );
        // Bypasses the keyword filter; SEA_LANTERN would otherwise be dropped by "LANTERN".
        List<Material> allowedMaterials = Arrays.asList(
                Material.SEA_LANTERN
        );

        AVAILABLE_MATERIALS = new ArrayList<>();
        AVAILABLE_MATERIALS.add(Material.PLAYER_HEAD);
        AVAILABLE_MATERIALS.addAll(Arrays.asList(CHEST_MATERIALS));
        AVAILABLE_MATERIALS.add(Material.BARRIER);
        // Added by hand before the loop, so DRAGON_EGG is present even though "EGG" is a
        // prohibited keyword.
        AVAILABLE_MATERIALS.add(Material.DRAGON_EGG);

        for (Material material : Material.values()) {
            if (!material.isBlock()) {
                continue;
            }

            if (!material.isSolid()) {
                continue;
            }

            // An IllegalArgumentException thrown for one material only skips that material, and
            // the loop goes on.
            try {
                Material displayMaterial = material;

                // Skips materials added above, such as CHEST, which is a solid block and would
                // otherwise appear twice.
                if (AVAILABLE_MATERIALS.contains(displayMaterial)) {
                    continue;
                }

                if (!allowedMaterials.contains(displayMaterial)) {
                    boolean blocked = false;

                    for (String keywords : prohibitedKeyWords){
                        if (!material.name().contains(keywords)) {
                            continue;
                        }

                        blocked = true;
                        break;
                    }

                    if (blocked) {
                        continue;
                    }
                }

                AVAILABLE_MATERIALS.add(displayMaterial);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
