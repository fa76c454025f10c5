/*
 * Static helpers for menu components whose text format depends on the server version. The
 * createData overloads turn an x and y into a slot through InventoryUtil.getPositionRaw, or leave
 * the position out. They then wrap the material or item, with its title and description, in a
 * ComponentData. The text helpers return the 1.16 form, small caps or a hex colour, on v1_16_R1 or
 * later, and return the plain input or the legacy fallback on older servers.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

public class Ui {

    public static ComponentData createData(int x, int y, XMaterial material, Translatable title, Translatable description) {
        return new ComponentData(InventoryUtil.getPositionRaw(x, y), material, title, description);
    }

    public static ComponentData createData(XMaterial material, Translatable title, Translatable description) {
        return new ComponentData(material, title, description);
    }

    public static ComponentData createData(int x, int y, ItemStack item, Translatable title, Translatable description) {
        return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, title, description);
    }

    public static ComponentData createData(int x, int y, ItemBuilder item, Translatable title, Translatable description) {
        // The builder is built at this point, and only the resulting ItemStack goes into the
        // component.
        return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), title, description);
    }

    public static String smallCaps(String value) {
        if (ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            return Strings.smallCaps(value);
        }

        return value;
    }

    /**
     * On v1_16_R1 or later a new list of converted strings is returned, and an empty input gives
     * an empty new list. On older servers the caller's own list instance is returned, so changing
     * the result also changes the input.
     */
    public static List<String> smallCaps(List<String> values) {
        if (ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            List<String> out = new ArrayList<>(values.size());
            for (String v : values) {
                out.add(Strings.smallCaps(v));
            }

            return out;
        }

        return values;
    }

    /**
     * The hex colour code (e.g. "&#FFD700") where the server shows hex colours (1.16 on), else the
     * legacy fallback (e.g. "&e").
     */
    public static String hex(String hex, String fallback) {
        if (ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            return hex;
        }

        return fallback;
    }

    public static String centerTitle(String title) {
        StringBuilder result = new StringBuilder();
        // Colour codes are stripped before the text is measured. For example, the title Crates
        // counts 6, which gives 21 leading spaces. A title of 27 or more visible characters gives
        // zero or a negative count, so no padding is added.
        int spaces = 27 - ChatColor.stripColor(title).length();
        for (int i = 0; i < spaces; i++) {
            result.append(" ");
        }

        return result.append(title).toString();
    }
}
