/*
 * Converts between configuration values and Item objects, and needs a root object that implements
 * ItemStorageScope. deserialize wraps a raw ItemStack as a CustomItem, or reads a YAML section
 * whose "material" picks the item kind from an optional "prefix:" and whose other keys set
 * overrides. serialize writes the reverse map. First, it pushes raw CustomItem stacks into item
 * storage and copies legacy entries into the scope. Custom references are written with the item's
 * namespace in place of the scope id, and the "custom" prefix rebuilds them with the current
 * scope's id on read.
 */
package com.norsavo.phoenixcrates.limbo.item.adapter;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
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
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseItemAdapter extends ConfigAdapter<Item, Object> {

    @Override
    public Item deserialize(ReaderContext context) throws ErrorException, WarningException {
        // The scope is needed for the "custom" case, which builds references from its storage
        // scope id.
        Object rootObject = context.getRootObject();
        if (!(rootObject instanceof ItemStorageScope)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        ItemStorageScope scopedStorage = (ItemStorageScope) rootObject;
        ConfigurationReader reader = context.getReader();
        Object object = context.getObject();
        // A stored ItemStack is wrapped as is, and no section overrides apply.
        if (object instanceof ItemStack) {
            return new CustomItem((ItemStack) object);
        }

        if (!(object instanceof ConfigurationSection)) {
            // A non-section value is a warning rather than an error.
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");
        }

        ConfigurationSection section = (ConfigurationSection) object;
        // The map helpers return null for a wrong type, so "amount: '5'" (a string) or
        // "model-data: 1.5" are ignored rather than rejected.
        String material = mapStr(section.get("material"));
        String displayName = mapStr(section.get("display-name"));
        List<String> lore = mapList(section.get("lore"));
        Integer modelData = mapInt(section.get("model-data"));
        Integer amount = mapInt(section.get("amount"));
        List<String> enchants = mapList(section.get("enchants"));
        List<String> flags = mapList(section.get("flags"));
        // A limit of 2 keeps later colons in the id: "custom:a:b" gives type "custom" and id
        // "a:b".
        String[] typeParts = material.split(":", 2);

        BaseItem item;

        if (typeParts.length == 1) {
            // With no prefix, an unknown material name falls back to DIRT.
            item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
        } else {
            // Only the prefix is lowercased; the id after it keeps its case.
            String type = typeParts[0].toLowerCase();
            switch (type) {
                case "itemsadder":
                    item = new ItemsAdderItem(typeParts[1]);
                    break;
                case "nexo":
                    item = new NexoItem(typeParts[1]);
                    break;
                case "mythicitem":
                    item = new MythicItem(typeParts[1]);
                    break;
                case "mmoitem":
                    item = new MMOItem(typeParts[1]);
                    break;
                case "hdb":
                    item = new HeadDatabaseItem(typeParts[1]);
                    break;
                case "executableitem":
                    item = new ExecutableItemsItem(typeParts[1]);
                    break;
                case "custom":
                    String reference = typeParts[1];
                    // For scope "crate1", "custom:gem" becomes reference "crate1:gem".
                    item = new CustomItem(scopedStorage.getStorageScopeId() + ":" + reference);
                    break;
                case "vanilla":
                    // An unknown name with the "vanilla" prefix falls back to AIR, not DIRT.
                    item = new VanillaItem(XMaterial.matchXMaterial(typeParts[1]).orElse(XMaterial.AIR));
                    break;
                default:
                    reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Material type \"" + type + "\" doesn't exist. Using default value.");
                    // The whole string, prefix included, is matched, with DIRT if it does not
                    // match.
                    item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
            }
        }

        // Each override is applied only when its key was present with the expected type.
        if (displayName != null) {
            item.setCustomName(displayName);
        }

        if (lore != null) {
            item.setCustomLore(lore);
        }

        if (modelData != null) {
            item.setCustomModelData(modelData);
        }

        if (amount != null) {
            item.setCustomAmount(amount);
        }

        if (enchants != null) {
            item.setCustomEnchants(mapEnchant(enchants));
        }

        if (flags != null) {
            item.setCustomFlags(formatFlags(flags));
        }


        return item;
    }

    @Override
    public Object serialize(WriterContext<Item> context) throws ErrorException {
        Object rootObject = context.getRootObject();
        if (!(rootObject instanceof ItemStorageScope)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        ItemStorageScope scopedStorage = (ItemStorageScope) rootObject;
        Item rawItem = context.getObject();
        if (!(rawItem instanceof BaseItem)) {
            throw new ErrorException("Expected \"BaseItem\", found \"" + rawItem.getClass().getSimpleName() + "\"");
        }

        BaseItem item = (BaseItem) rawItem;
        // Raw stacks are stored first because storeItem sets the storage id that the material step
        // below reads.
        if (rawItem instanceof CustomItem) {
            CustomItem customItem = (CustomItem) rawItem;
            if (customItem.isItemStack()) {
                Crates.getItemStorage().storeItem(customItem, scopedStorage);
            } else if (customItem.isReference()) {
                String reference = CustomItem.unsafe().getStorageId(customItem);
                // Every reference must carry a scope, and one without a colon fails serialisation.
                if (reference.indexOf(':') == -1) {
                    throw new ErrorException("Unscoped custom item reference is not allowed: " + reference);
                }

                this.migrateLegacyReferenceIfNeeded(scopedStorage, reference);
            }
        }

        String namespace = item.getNamespace();
        String material;
        if (item instanceof CustomItem) {
            String ref = CustomItem.unsafe().getStorageId(item);
            int idx = ref.indexOf(':');
            // For reference "crate1:gem" and namespace N, the material becomes "N:gem".
            String strippedRef = idx != -1 ? ref.substring(idx + 1) : ref;
            material = namespace + ":" + strippedRef;
        } else if (item instanceof HookItem) {
            material = namespace + ":" + ((HookItem)item).getId();
        } else {
            // Other items take their material from the built stack (DIRT if none matches). Only
            // VanillaItem is written without a namespace prefix.
            material = XMaterial.matchXMaterial(item.build()).or(XMaterial.DIRT).name();
            if (!(item instanceof VanillaItem)) {
                material = namespace + ":" + material;
            }
        }

        Map<String, Object> values = new LinkedHashMap<>();
        values.put("material", material);

        if (item.getCustomName() != null) {
            values.put("display-name", item.getCustomName());
        }

        if (item.getCustomLore() != null) {
            values.put("lore", item.getCustomLore());
        }

        if (item.getCustomModelData() != null) {
            values.put("model-data", item.getCustomModelData());
        }

        // An amount below 1 is omitted, so reading it back leaves the amount unset.
        if (item.getCustomAmount() >= 1) {
            values.put("amount", item.getCustomAmount());
        }

        if (item.getCustomEnchants() != null) {
            List<String> enchants = new ArrayList<>();
            for (Map.Entry<XEnchantment, Integer> entry : item.getCustomEnchants().entrySet()) {
                // Written as "NAME:level", the form mapEnchant parses back.
                enchants.add(entry.getKey().name() + ":" + entry.getValue());
            }

            values.put("enchants", enchants);
        }

        if (item.getCustomFlags() != null) {
            List<String> flagNames = new ArrayList<>();
            for (XItemFlag flag : item.getCustomFlags()) {
                flagNames.add(flag.name());
            }

            values.put("flags", flagNames);
        }

        return values;
    }

    @NotNull
    private Map<XEnchantment, Integer> mapEnchant(List<String> rawEnchants) {
        Map<XEnchantment, Integer> enchants = new HashMap<>();
        for (String rawEnchant : rawEnchants) {
            String[] parts = rawEnchant.split(":");
            String name = parts[0];
            int level = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            XEnchantment xEnchant = XEnchantment.of(name).orElse(XEnchantment.UNBREAKING);
            enchants.put(xEnchant, level);
        }

        return enchants;
    }

    @NotNull
    private List<XItemFlag> formatFlags(List<String> rawFlags) {
        List<XItemFlag> flags = new ArrayList<>();
        for (String flag : rawFlags) {
            try {
                flags.add(XItemFlag.valueOf(flag.toUpperCase().replace(" ", "_")));
            } catch (IllegalArgumentException ignored) {
                // unknown flags are skipped
            }
        }

        return flags;
    }

    @Nullable
    private Integer mapInt(Object o) {
        return o instanceof Integer ? (Integer) o : null;
    }

    @Nullable
    private String mapStr(Object obj) {
        return obj instanceof String ? (String) obj : null;
    }

    @Nullable
    private List<String> mapList(Object obj) {
        // The cast is unchecked; element types are not verified.
        return obj instanceof List ? (List<String>) obj : null;
    }

    /**
     * Copies an item into this scope only when the scope lacks its id. The source comes from
     * getItemByReference, which checks crate scopes, key scopes and the legacy map in that order.
     * For "crate1:gem", a legacy "gem" entry is copied into the scope as "gem" with an amount of
     * 1.
     */
    private void migrateLegacyReferenceIfNeeded(ItemStorageScope scopedStorage, String reference) {
        int separator = reference.indexOf(':');
        if (separator <= 0 || separator >= reference.length() - 1) {
            return;
        }

        String itemId = reference.substring(separator + 1);
        Map<String, ItemStack> scopedItems = scopedStorage.getInternalStorageItems();
        if (scopedItems.containsKey(itemId)) {
            return;
        }

        ItemStack legacy = Crates.getItemStorage().getItemByReference(reference);
        if (legacy == null) {
            return;
        }

        ItemStack clone = legacy.clone();
        clone.setAmount(1);
        scopedItems.put(itemId, clone);
    }

}
