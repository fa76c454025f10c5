/*
 * Converts crate item definitions between configuration values and BaseItem objects, in both
 * directions. deserialize accepts a raw ItemStack, which it wraps as a CustomItem, or a section
 * whose "material" string chooses the item kind through an optional "prefix:" and whose other keys
 * become optional overrides. serialize writes a string-keyed map with the same keys, so a written
 * item can be read back through deserialize. mapEnchant and formatFlags parse the list entries,
 * and the small map helpers turn a value of the wrong type into null so that key is skipped.
 */
package com.norsavo.phoenixcrates.limbo.item.adapter;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.limbo.item.VanillaItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.ExecutableItemsItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HeadDatabaseItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.ItemsAdderItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.MMOItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.MythicItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.NexoItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An adapter for {@link Item} implementations
 *
 * <p>
 * Supports an {@link ItemStack} value or a configuration section in the following format:
 *
 * <pre>
 * key: 
 *   material: namespace:iron_sword
 *   display-name: "Text"
 *   lore:
 *     - "Line 1"
 *   model-data: 1000
 *   amount: 1
 *   enchants:
 *     - "sharpness:1"
 *   flags:
 *     - "hide_enchants"
 * </pre>
 *
 */
public class BaseItemAdapter extends ConfigAdapter<Item, Object> {

    @Override
    public Item deserialize(
            ConfigurationReader reader,
            Type rawType,
            Object object
    ) throws WarningException {
        // A live ItemStack is kept as it is inside a CustomItem, and none of the section keys are
        // read.
        if(object instanceof ItemStack nms) {
            return new CustomItem(nms);
        }

        // Any value that is neither a stack nor a section is rejected with a warning that names
        // the type found.
        if(!(object instanceof ConfigurationSection section)) {
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");
        }

        // Each map helper returns null when the key is missing or holds another type; for example
        // "amount: '5'" as a quoted string yields null, and the amount is left unset instead of
        // failing.
        String material = mapStr(section.get("material"));
        String displayName = mapStr(section.get("display-name"));
        List<String> lore = mapList(section.get("lore"));
        Integer modelData = mapInt(section.get("model-data"));
        Integer amount = mapInt(section.get("amount"));
        List<String> enchants = mapList(section.get("enchants"));
        List<String> flags = mapList(section.get("flags"));

        BaseItem item;
        // The limit of 2 splits only at the first colon, so "custom:a:b" gives the prefix "custom"
        // and the id "a:b".
        var typeParts = material.split(":", 2);

        // With no colon the whole value is a vanilla material name, and an unmatched name falls
        // back to DIRT.
        if(typeParts.length == 1) {
            item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
        } else {
            // Only the prefix is lowercased, so "ItemsAdder:Ruby" selects the ItemsAdder hook and
            // keeps the id "Ruby" unchanged.
            String type = typeParts[0].toLowerCase();
            item = switch (type) {
                case "custom" -> new CustomItem(typeParts[1]);
                // An explicit vanilla prefix with an unmatched name falls back to AIR, unlike the
                // unprefixed form.
                case "vanilla" -> new VanillaItem(XMaterial.matchXMaterial(typeParts[1]).orElse(XMaterial.AIR));

                // These labels equal the NAMESPACE constants of the hook classes, so a value that
                // serialize writes as "namespace:id" comes back as the same class.
                case "itemsadder" -> new ItemsAdderItem(typeParts[1]);
                case "nexo" -> new NexoItem(typeParts[1]);
                case "mythicitem" -> new MythicItem(typeParts[1]);
                case "mmoitem" -> new MMOItem(typeParts[1]);
                case "hdb" -> new HeadDatabaseItem(typeParts[1]);
                // Both the singular spelling and the constant "executableitems" are accepted.
                case "executableitem", ExecutableItemsItem.NAMESPACE -> new ExecutableItemsItem(typeParts[1]);
                default -> {
                    // An unknown prefix is logged against the current config path, and then the
                    // full "prefix:name" text is matched as a material, which normally fails and
                    // gives DIRT.
                    reader.getLogger().warningAndFlush(
                            reader.getCachedLoggedPath(),
                            "Material type \"" + type + "\" doesn't exist. Using default value."
                    );
                    yield (BaseItem) new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
                }
            };
        }

        // Overrides are applied only for keys that are present with the expected type, and absent
        // keys leave the item's own values.
        if(displayName != null) item.setCustomName(displayName);
        if(lore != null) item.setCustomLore(lore);
        if(modelData != null) item.setCustomModelData(modelData);
        if(amount != null) item.setCustomAmount(amount);

        if(enchants != null) item.setCustomEnchants(mapEnchant(enchants));
        if(flags != null) item.setCustomFlags(formatFlags(flags));

        return item;
    }

    @Override
    public Object serialize(
            ConfigurationWriter writer,
            Item rawItem
    ) throws ErrorException {
        // Only BaseItem subclasses have the getters read below, so any other Item implementation
        // fails with an ErrorException.
        if(!(rawItem instanceof BaseItem item)) {
            throw new ErrorException("Expected \"BaseItem\", found \"" + rawItem.getClass().getSimpleName() + "\"");
        }

        // A CustomItem that holds an actual ItemStack is handed to the shared item storage before
        // its reference is written out below.
        if(rawItem instanceof CustomItem citem) {
            if(citem.isItemStack()) {
                Crates.getItemStorage().storeItem(citem);
            }
        }

        String namespace = item.getNamespace();
        String material;
        if(item instanceof CustomItem) {
            // Custom and hook items are written as "namespace:reference" or "namespace:id", which
            // are the forms the prefix switch in deserialize reads.
            material = namespace + ":" + CustomItem.unsafe().getReference(item);
        } else if(item instanceof HookItem hookItem) {
            material = namespace + ":" + hookItem.getId();
        } else {
            // Other kinds store the material of the built stack, or DIRT if it is unmatched. A
            // VanillaItem stays unprefixed, for example "DIAMOND_SWORD", and so takes the no-colon
            // path when read back.
            material = XMaterial.matchXMaterial(item.build()).or(XMaterial.DIRT).name();

            if(!(item instanceof VanillaItem)) {
                material = namespace + ":" + material;
            }
        }

        // A LinkedHashMap keeps insertion order, so "material" comes first in the written section.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("material", material);

        if(item.getCustomName() != null)
            values.put("display-name", item.getCustomName());

        if(item.getCustomLore() != null)
            values.put("lore", item.getCustomLore());

        if(item.getCustomModelData() != null)
            values.put("model-data", item.getCustomModelData());

        // The amount is written only above 1, so a single item writes no "amount" key, and reading
        // it back leaves the amount unset.
        if(item.getCustomAmount() > 1)
            values.put("amount", item.getCustomAmount());

        if(item.getCustomEnchants() != null) {
            List<String> enchants = new ArrayList<>();
            for(Map.Entry<XEnchantment, Integer> enchant: item.getCustomEnchants().entrySet()) {
                // Entries use the enum name and the level, for example "SHARPNESS:5", which is the
                // same "name:level" form that mapEnchant parses.
                enchants.add(enchant.getKey().name() + ":" + enchant.getValue());
            }
            values.put("enchants", enchants);
        }

        if(item.getCustomFlags() != null) {
            List<String> flags = new ArrayList<>();
            for(XItemFlag flag: item.getCustomFlags()) {
                // Flags are written by enum name, which formatFlags accepts back unchanged.
                flags.add(flag.name());
            }
            values.put("flags", flags);
        }

        return values;
    }

    /**
     * Converts a list of enchants str format to a {@link Map} format
     * @param rawEnchants The raw enchants to convert
     * @return Converted values
     */
    @NotNull
    private Map<XEnchantment, Integer> mapEnchant(List<String> rawEnchants) {
        Map<XEnchantment, Integer> enchants = new HashMap<>();

        for(String rawEnchant: rawEnchants) {
            String[] parts = rawEnchant.split(":");
            String name = parts[0];
            // A bare name such as "sharpness" gets level 1. A non-numeric level such as
            // "sharpness:max" throws NumberFormatException, which is not caught here.
            int level = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;

            // An unrecognised enchantment name is not dropped but becomes UNBREAKING.
            XEnchantment xEnchant = XEnchantment.of(name).orElse(XEnchantment.UNBREAKING);

            // A repeated enchantment keeps the last level listed, because put replaces the earlier
            // entry.
            enchants.put(xEnchant, level);
        }

        return enchants;
    }

    /**
     * Formats raw str to {@link XItemFlag}
     * @param rawFlags The raw flags to format
     * @return The formatted flags
     */
    @NotNull
    private List<XItemFlag> formatFlags(List<String> rawFlags) {
        List<XItemFlag> flags = new ArrayList<>();
        for(String flag: rawFlags) {
            try {
                // The input is uppercased and spaces become underscores, so "hide enchants"
                // matches HIDE_ENCHANTS; names with no matching constant are skipped without
                // notice.
                flags.add(XItemFlag.valueOf(flag.toUpperCase().replace(" ", "_")));
            } catch(IllegalArgumentException ignored) {}
        }
        return flags;
    }

    @Nullable
    private Integer mapInt(Object o) {
        // Only boxed Integer values pass, so a Long, a Double or a numeric string all give null.
        return o instanceof Integer n ? n : null;
    }

    @Nullable
    private String mapStr(Object obj) {
        return obj instanceof String s ? s : null;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private List<String> mapList(Object obj) {
        // The cast is unchecked: only the list itself is tested, not its elements.
        return obj instanceof List<?> ? (List<String>) obj : null;
    }

    /**
     * Returns true only for a non-null stack whose material is not in the complex groups below and
     * whose meta is absent or has no display name, lore or enchantments.
     */
    private boolean isSimpleItem(ItemStack item) {
        if(item == null) return false;

        // verifica material
        if(isComplexMaterial(item.getType())) return false;

        // verifica meta
        ItemMeta meta = item.getItemMeta();
        if(meta == null) return true; // material puro

        return !meta.hasDisplayName()
                && !meta.hasLore()
                && meta.getEnchants().isEmpty();
    }

    private boolean isComplexMaterial(Material type) {
        if(type == null) return false;

        String name = type.name();

        // Matching is by name suffix, so SPLASH_POTION and PLAYER_HEAD count as complex while
        // plain POTION, which lacks the leading underscore, does not; a null type is never
        // complex.
        return name.endsWith("_POTION")
                || name.endsWith("_SHULKER_BOX")
                || name.endsWith("_HEAD")
                || name.endsWith("_BANNER")
                || name.endsWith("_EGG")
                || name.endsWith("_BOOK")
                || name.endsWith("_MAP")
                || name.endsWith("_FIREWORK");
    }
}
