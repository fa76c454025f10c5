/*
 * Turns one ExcellentCrates item definition into a PlannedItem. read picks a branch by what the
 * config holds. A plain string becomes an encoded item; otherwise a Provider key selects the
 * current schema, a Type key the older one and a Material key a plain cosmetic item, checked in
 * that order. Provider and handler names are mapped to a Phoenix namespace through
 * phoenixNamespace, and cosmetic names and lore go through EcText.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedEncodedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHookItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedMaterialItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedSnbtItem;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads the item definitions used across ExcellentCrates configs (keys, crate items, menu icons,
 * rewards) into importer plans.
 */
public final class EcItemReader {

    public static final String KEY_PROVIDER = "excellentcrates_key";
    public static final String CRATE_PROVIDER = "excellentcrates_crate";

    /** Data version assumed for legacy item tags that do not state one. */
    static final int DATA_VERSION_1_21 = 3953;

    private EcItemReader() {}

    /**
     * Reads the item found under the given path in the given section.
     *
     * @return the item plan, or {@code null} when no item is defined
     */
    public static PlannedItem read(ConfigurationSection parent, String path) {
        if (parent == null) {
            return null;
        }
        // When the path is not a section, its trimmed string value is taken as an encoded item. A
        // blank or absent value gives null.
        ConfigurationSection section = parent.getConfigurationSection(path);
        if (section == null) {
            String encoded = parent.getString(path);
            return encoded == null || encoded.trim().isEmpty() ? null : new PlannedEncodedItem(encoded.trim());
        }
        // A section that holds Provider together with Type or Material is read only by the
        // Provider schema.
        if (section.contains("Provider")) {
            return readProvider(section);
        }
        if (section.contains("Type")) {
            return readLegacyProvider(section);
        }
        if (section.contains("Material")) {
            return readCosmetic(section);
        }
        return null;
    }

    /** Maps an ExcellentCrates provider name to the Phoenix custom-item namespace. */
    public static String phoenixNamespace(String provider) {
        if (provider == null) {
            return null;
        }
        // Matching ignores case. Two names map to singular forms (mmoitems to mmoitem,
        // executableitems to executableitem), and any other provider, vanilla included, gives
        // null.
        switch (provider.toLowerCase(Locale.ROOT)) {
            case "itemsadder": return "itemsadder";
            case "nexo": return "nexo";
            case "craftengine": return "craftengine";
            case "mmoitems": return "mmoitem";
            case "executableitems": return "executableitem";
            default: return null;
        }
    }

    // Provider schema (current configs).
    private static PlannedItem readProvider(ConfigurationSection section) {
        // A missing Provider reads as an empty string and is handled as a hook item.
        String provider = section.getString("Provider", "").toLowerCase(Locale.ROOT);
        if (provider.equals("vanilla")) {
            String value = section.getString("Data.Value");
            // An empty SNBT object "{}" counts as no item. A missing Data.DataVersion is passed on
            // as -1.
            if (value == null || value.trim().isEmpty() || value.trim().equals("{}")) {
                return null;
            }
            return new PlannedSnbtItem(value, section.getInt("Data.DataVersion", -1));
        }
        // Non-vanilla providers keep the raw provider name beside the mapped namespace, which is
        // null for unknown providers. ID defaults to an empty string and Amount to 1.
        return new PlannedHookItem(provider, phoenixNamespace(provider),
                section.getString("Data.ID", ""), section.getInt("Data.Amount", 1));
    }

    // Type schema (older configs).
    private static PlannedItem readLegacyProvider(ConfigurationSection section) {
        String type = section.getString("Type", "").toLowerCase(Locale.ROOT);
        if (type.equals("vanilla")) {
            // ItemTag takes precedence over Tag.Value and is always paired with DATA_VERSION_1_21.
            // Tag.Value may state its own DataVersion.
            String itemTag = section.getString("ItemTag");
            if (itemTag != null && !itemTag.trim().isEmpty()) {
                return new PlannedSnbtItem(itemTag, DATA_VERSION_1_21);
            }
            String value = section.getString("Tag.Value");
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            return new PlannedSnbtItem(value, section.getInt("Tag.DataVersion", DATA_VERSION_1_21));
        }
        if (type.equals("custom")) {
            // A missing Handler becomes the text "null", which phoenixNamespace maps to a null
            // namespace.
            String handler = section.getString("Handler", "null").toLowerCase(Locale.ROOT);
            return new PlannedHookItem(handler, phoenixNamespace(handler),
                    section.getString("ItemId", ""), section.getInt("Amount", 1));
        }
        // Types other than vanilla and custom give no item.
        return null;
    }

    // Plain cosmetic items without a provider: material, amount, name, lore and optional model data.
    private static PlannedItem readCosmetic(ConfigurationSection section) {
        // Display_Name is preferred over Name, and Custom_Model_Data over Model_Data. With neither
        // model key the model data stays null rather than 0.
        String name = section.contains("Display_Name") ? section.getString("Display_Name") : section.getString("Name");
        Integer modelData = section.contains("Custom_Model_Data") ? Integer.valueOf(section.getInt("Custom_Model_Data"))
                : (section.contains("Model_Data") ? Integer.valueOf(section.getInt("Model_Data")) : null);
        // Absent Lore comes back from getStringList as an empty list, so the lore conversion still
        // gets a list.
        return new PlannedMaterialItem(section.getString("Material"), section.getInt("Amount", 1),
                name == null ? null : EcText.toLegacy(name),
                EcText.toLegacy(section.getStringList("Lore")), modelData);
    }
}
