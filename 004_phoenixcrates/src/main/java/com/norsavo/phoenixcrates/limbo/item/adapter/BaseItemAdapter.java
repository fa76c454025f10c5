/*
 * Converts crate items between their YAML form and Item objects for the configuration reader and
 * writer. When reading, the material string picks the item class: a plain name is a vanilla
 * material, and a "prefix:id" form selects a hook, custom or vanilla item. The optional display
 * name, lore, model data, amount, enchants and flags are then applied on top. Writing reverses
 * this into an ordered map using the same key names and the same "NAME:level" enchant format.
 * Lenient helpers turn values of the wrong type into null, and any option that ends up null is
 * skipped.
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

public class BaseItemAdapter extends ConfigAdapter<Item, Object> {

    @Override
    public Item deserialize(ConfigurationReader reader, Type rawType, Object object) throws WarningException {
        // A raw ItemStack skips all key parsing and is wrapped as a CustomItem as-is.
        if (object instanceof ItemStack) {
            return new CustomItem((ItemStack) object);
        } else if (!(object instanceof ConfigurationSection)) {
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");
        }
        ConfigurationSection section = (ConfigurationSection) object;
        // A key that is absent or holds the wrong type maps to null, and its setter below is then
        // skipped.
        String material = mapStr(section.get("material"));
        String displayName = mapStr(section.get("display-name"));
        List<String> lore = mapList(section.get("lore"));
        Integer modelData = mapInt(section.get("model-data"));
        Integer amount = mapInt(section.get("amount"));
        List<String> enchants = mapList(section.get("enchants"));
        List<String> flags = mapList(section.get("flags"));

        BaseItem item;
        // The limit of 2 keeps any later colons in the id, so "itemsadder:pack:ruby" gives type
        // "itemsadder" and id "pack:ruby". With no colon, the name is matched as a vanilla
        // material and falls back to DIRT.
        String[] typeParts = material.split(":", 2);
        if (typeParts.length == 1) {
            item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
        } else {
            // The prefix is lower-cased, so "Nexo:x" and "nexo:x" pick the same branch.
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
                    item = new CustomItem(typeParts[1]);
                    break;
                case "vanilla":
                    // An explicit "vanilla:" prefix with an unknown name falls back to AIR, not to
                    // the DIRT used for unprefixed names.
                    item = new VanillaItem(XMaterial.matchXMaterial(typeParts[1]).orElse(XMaterial.AIR));
                    break;
                // For an unknown prefix, the whole string, prefix included, is matched against
                // materials, with DIRT as the fallback.
                default:
                    reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Material type \"" + type + "\" doesn't exist. Using default value.");
                    item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
            }
        }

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
    public Object serialize(ConfigurationWriter writer, Item rawItem) throws ErrorException {
        if (!(rawItem instanceof BaseItem)) {
            throw new ErrorException("Expected \"BaseItem\", found \"" + rawItem.getClass().getSimpleName() + "\"");
        }

        BaseItem item = (BaseItem) rawItem;

        // An ItemStack-backed custom item is handed to the item storage before its reference is
        // read to build the material string.
        if (rawItem instanceof CustomItem) {
            CustomItem customItem = (CustomItem) rawItem;
            if (customItem.isItemStack()) {
                Crates.getItemStorage().storeItem(customItem);
            }
        }

        String material;
        String namespace = item.getNamespace();
        // Custom items write "namespace:reference" and hook items write "namespace:id". Any other
        // item is built and matched back to a material name. A VanillaItem holding a diamond
        // writes the bare "DIAMOND", while other classes get their namespace prefixed.
        if (item instanceof CustomItem) {
            material =  namespace + ":" + CustomItem.unsafe().getReference(item);
        } else if (item instanceof HookItem) {
            material =  namespace + ":" + ((HookItem) item).getId();
        } else {
            material = XMaterial.matchXMaterial(item.build()).or(XMaterial.DIRT).name();
            if (!(item instanceof VanillaItem)) {
                material = namespace + ":" + material;
            }
        }

        // The map keeps insertion order, so "material" is always written first and the other keys
        // follow in a fixed order.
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
        // Amounts below 1 are left out, so reading the result back sets no custom amount.
        if (item.getCustomAmount() >= 1) {
            values.put("amount", item.getCustomAmount());
        }
        if (item.getCustomEnchants() != null) {
            List<String> enchants = new ArrayList<>();
            for (Map.Entry<XEnchantment, Integer> entry : item.getCustomEnchants().entrySet()) {
                // Each enchant is written as "NAME:level", for example SHARPNESS at 3 gives
                // "SHARPNESS:3", which is the form mapEnchant parses.
                enchants.add(entry.getKey().name() + ":" +  entry.getValue());
            }
            values.put("enchants", enchants);
        }
        if (item.getCustomFlags() != null) {
            List<String> flags = new ArrayList<>();
            for (XItemFlag flag : item.getCustomFlags()) {
                flags.add(flag.name());
            }
            values.put("flags", flags);
        }
        return values;
    }

    /**
     * Splits each entry on ':'. "sharpness:5" gives level 5, and "mending" with no level defaults
     * to 1. An unrecognised name becomes UNBREAKING, and a non-numeric level makes parseInt throw
     * NumberFormatException. Repeated enchants overwrite one another, so the last level listed
     * wins.
     */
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

    /**
     * Names are upper-cased and spaces become underscores, so "hide enchants" matches
     * HIDE_ENCHANTS. valueOf throws for unknown names, and those are dropped without a warning.
     */
    @NotNull
    private List<XItemFlag> formatFlags(List<String> rawFlags) {
        List<XItemFlag> flags = new ArrayList<>();
        for (String flag : rawFlags) {
            try {
                flags.add(XItemFlag.valueOf(flag.toUpperCase().replace(" ", "_")));
            } catch (IllegalArgumentException ignored) {}
        }
        return flags;
    }

    /**
     * Only an Integer is accepted; a quoted "5" or any other type yields null and the option is
     * ignored.
     */
    @Nullable
    private Integer mapInt(Object o) {
        return (o instanceof Integer) ? (Integer) o : null;
    }

    @Nullable
    private String mapStr(Object obj) {
        return (obj instanceof String) ? (String) obj : null;
    }

    /**
     * Only the outer value is checked to be a List; the element types are not checked by this
     * cast.
     */
    @Nullable
    private List<String> mapList(Object obj) {
        return (obj instanceof List) ? (List<String>) obj : null;
    }

    /**
     * An item counts as simple when it exists, is not a complex material and has no display name,
     * lore or enchants. An item without meta also counts as simple.
     */
    private boolean isSimpleItem(ItemStack item) {
        if (item == null) return false;
        if (isComplexMaterial(item.getType())) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return true;
        return !meta.hasDisplayName() &&
                !meta.hasLore() &&
                meta.getEnchants().isEmpty();
    }

    /**
     * This tests only name suffixes, so SPLASH_POTION counts as complex but plain POTION does not.
     */
    private boolean isComplexMaterial(Material type) {
        if (type == null) return false;
        final String name = type.name();
        return name.endsWith("_POTION") ||
                name.endsWith("_SHULKER_BOX") ||
                name.endsWith("_HEAD") ||
                name.endsWith("_BANNER") ||
                name.endsWith("_EGG") ||
                name.endsWith("_BOOK") ||
                name.endsWith("_MAP") ||
                name.endsWith("_FIREWORK");
    }
}
