/*
 * Converts item entries in crate configuration to Item objects and back. deserialize turns a YAML
 * section, or a raw ItemStack, into a BaseItem subclass chosen by the prefix of its material
 * string, then applies each optional property that is present. serialize reverses this into an
 * ordered map using the same keys and string formats, so written output can be read again. Before
 * writing, a CustomItem may be stored in, or copied into, the scope's storage. Both directions
 * require the root object to be an ItemStorageScope, because custom item references are qualified
 * with its scope id.
 */
package com.norsavo.phoenixcrates.limbo.item.adapter;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.limbo.item.VanillaItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseItemAdapter extends ConfigAdapter<Item, Object> {
    @Override
    public Item deserialize(ConfigAdapter.ReaderContext context) throws ErrorException, WarningException {
        Object rootObject = context.getRootObject();
        // A wrong root object is an ErrorException, while an entry of the wrong shape below is
        // only a WarningException.
        if (!(rootObject instanceof ItemStorageScope scopedStorage)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        ConfigurationReader reader = context.getReader();
        Object object = context.getObject();

        // A raw ItemStack is wrapped as it is; no section keys are read for it.
        if (object instanceof ItemStack) {
            return new CustomItem((ItemStack) object);
        }

        if (!(object instanceof ConfigurationSection section)) {
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");
        }

        // The map helpers return null for keys that are missing or have the wrong YAML type, so
        // for example an amount written as the string "3" is treated as absent.
        String material = mapStr(section.get("material"));
        String displayName = mapStr(section.get("display-name"));
        List<String> lore = mapList(section.get("lore"));
        Integer modelData = mapInt(section.get("model-data"));
        String itemModel = mapStr(section.get("item-model"));
        Integer amount = mapInt(section.get("amount"));
        List<String> enchants = mapList(section.get("enchants"));

        // "flags" wins; "item-flags" is read only when "flags" is missing or is not a list.
        List<String> flags = mapList(section.get("flags"));
        if (flags == null) {
            flags = mapList(section.get("item-flags"));
        }

        String tooltipStyle = mapStr(section.get("tooltip-style"));
        List<String> bannerMeta = mapList(section.get("banner-meta"));
        String trimMaterial = mapStr(section.get("trim-material"));
        String trimPattern = mapStr(section.get("trim-pattern"));
        List<String> potionEffects = mapList(section.get("potion-effects"));
        String rgb = mapStr(section.get("rgb"));
        Boolean enchantmentGlintOverride = mapBool(section.get("enchantment-glint-override"));

        BaseItem item;
        // The limit of 2 keeps everything after the first colon together, so "custom:a:b" gives
        // type "custom" and reference "a:b". A plain "DIAMOND_SWORD" has one part and becomes a
        // vanilla item, falling back to DIRT when no material matches.
        String[] typeParts = material.split(":", 2);

        if (typeParts.length == 1) {
            item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
        } else {
            String type = typeParts[0].toLowerCase();
            if (HookItem.NAMESPACES.contains(type)) {
                item = new HookItem(type, typeParts[1]);
            } else if (type.equals("custom")) {
                String reference = typeParts[1];
                // The reference is stored scoped: with scope id "crate1", "custom:sword" becomes
                // "crate1:sword".
                item = new CustomItem(scopedStorage.getStorageScopeId() + ":" + reference);
            } else if (type.equals("vanilla")) {
                // An explicit "vanilla:" prefix falls back to AIR instead of DIRT when the name
                // does not match.
                item = new VanillaItem(XMaterial.matchXMaterial(typeParts[1]).orElse(XMaterial.AIR));
            } else {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Material type \"" + type + "\" doesn't exist. Using default value.");
                // An unknown prefix is logged, and the whole string, prefix included, is matched
                // as a material, with DIRT as the fallback.
                item = new VanillaItem(XMaterial.matchXMaterial(material).orElse(XMaterial.DIRT));
            }
        }

        // Each property is applied only when its key was read successfully; absent keys leave the
        // item's own defaults.
        if (displayName != null) item.setCustomName(displayName);
        if (lore != null) item.setCustomLore(lore);
        if (modelData != null) item.setCustomModelData(modelData);
        if (itemModel != null) item.setItemModel(itemModel);
        if (amount != null) item.setCustomAmount(amount);
        if (enchants != null) item.setCustomEnchants(mapEnchant(enchants));
        if (flags != null) item.setCustomFlags(formatFlags(flags));
        if (tooltipStyle != null) item.setCustomTooltipStyle(formatNamespacedKey(tooltipStyle));
        if (bannerMeta != null) item.setCustomBannerPatterns(formatBannerPatterns(bannerMeta, reader));
        // Trim and colour setters run only when parsing produced a value, so an invalid entry
        // leaves the item unchanged.
        if (trimMaterial != null) formatTrimMaterial(trimMaterial, reader).ifPresent(item::setCustomTrimMaterial);
        if (trimPattern != null) formatTrimPattern(trimPattern, reader).ifPresent(item::setCustomTrimPattern);
        if (potionEffects != null) item.setCustomPotionEffects(formatPotionEffects(potionEffects, reader));
        if (rgb != null) formatColor(rgb).ifPresent(item::setCustomRgb);
        if (enchantmentGlintOverride != null) item.setCustomEnchantmentGlintOverride(enchantmentGlintOverride);

        return item;
    }

    @Override
    public Object serialize(ConfigAdapter.WriterContext<Item> context) throws ErrorException {
        Object rootObject = context.getRootObject();
        if (!(rootObject instanceof ItemStorageScope scopedStorage)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        Item rawItem = context.getObject();
        if (!(rawItem instanceof BaseItem item)) {
            throw new ErrorException("Expected \"BaseItem\", found \"" + rawItem.getClass().getSimpleName() + "\"");
        }

        // A CustomItem that holds an ItemStack is saved into item storage under this scope before
        // the map is built. A reference-form item must already contain the scope separator,
        // otherwise writing fails. If it does, any legacy copy is brought into the scope.
        if (rawItem instanceof CustomItem customItem) {
            if (customItem.isItemStack()) {
                Crates.getItemStorage().storeItem(customItem, scopedStorage);
            } else if (customItem.isReference()) {
                String reference = CustomItem.unsafe().getStorageId(customItem);
                if (reference.indexOf(':') == -1) {
                    throw new ErrorException("Unscoped custom item reference is not allowed: " + reference);
                }
                migrateLegacyReferenceIfNeeded(scopedStorage, reference);
            }
        }

        String namespace = item.getNamespace();
        String material;
        // The scope part before the first colon is dropped and replaced by the item's namespace.
        // If that namespace is "custom", "crate1:sword" is written as "custom:sword", which
        // deserialize re-qualifies with the scope id.
        if (item instanceof CustomItem) {
            String ref = CustomItem.unsafe().getStorageId(item);
            int idx = ref.indexOf(':');
            String strippedRef = idx != -1 ? ref.substring(idx + 1) : ref;
            material = namespace + ":" + strippedRef;
        } else if (item instanceof HookItem) {
            material = namespace + ":" + ((HookItem) item).getId();
        } else {
            // Other items are resolved from the material of the built stack, with DIRT as the
            // fallback. Only a VanillaItem is written without a namespace prefix.
            material = XMaterial.matchXMaterial(item.build()).or(XMaterial.DIRT).name();
            if (!(item instanceof VanillaItem)) {
                material = namespace + ":" + material;
            }
        }

        // A LinkedHashMap keeps the keys in insertion order, so "material" is always written
        // first.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("material", material);

        if (item.getCustomName() != null) values.put("display-name", item.getCustomName());
        if (item.getCustomLore() != null) values.put("lore", item.getCustomLore());
        if (item.getCustomModelData() != null) values.put("model-data", item.getCustomModelData());
        if (item.getItemModel() != null) values.put("item-model", item.getItemModel());
        // A custom amount below 1 is left out of the output.
        if (item.getCustomAmount() >= 1) values.put("amount", item.getCustomAmount());
        if (item.getCustomEnchants() != null) {
            List<String> enchants = new ArrayList<>();
            for (Map.Entry<XEnchantment, Integer> entry : item.getCustomEnchants().entrySet()) {
                // Written as "NAME:level", for example "SHARPNESS:5", the form mapEnchant splits
                // on ':'.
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
        if (item.getCustomTooltipStyle() != null) {
            values.put("tooltip-style", item.getCustomTooltipStyle().toString());
        }
        if (item.getCustomBannerPatterns() != null) {
            List<String> bannerMeta = new ArrayList<>();
            for (Pattern pattern : item.getCustomBannerPatterns()) {
                // "COLOR;PATTERN" matches the "<dyecolor>;<patterntype>" form that
                // formatBannerPatterns expects.
                bannerMeta.add(pattern.getColor().name() + ";" + pattern.getPattern().name());
            }
            values.put("banner-meta", bannerMeta);
        }
        if (item.getCustomTrimMaterial() != null) {
            values.put("trim-material", item.getCustomTrimMaterial().name());
        }
        if (item.getCustomTrimPattern() != null) {
            values.put("trim-pattern", item.getCustomTrimPattern().name());
        }
        if (item.getCustomPotionEffects() != null) {
            List<String> potionEffects = new ArrayList<>();
            for (PotionEffect effect : item.getCustomPotionEffects()) {
                // Only the key path is written, such as "speed;200;1". formatPotionEffects
                // resolves it in the minecraft namespace.
                potionEffects.add(effect.getType().getKey().getKey() + ";" + effect.getDuration() + ";" + effect.getAmplifier());
            }
            values.put("potion-effects", potionEffects);
        }
        if (item.getCustomRgb() != null) {
            Color color = item.getCustomRgb();
            // Written as "r, g, b". formatColor splits on commas and trims each part, so the
            // spaces are accepted.
            values.put("rgb", color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        }
        if (item.getCustomEnchantmentGlintOverride() != null) {
            values.put("enchantment-glint-override", item.getCustomEnchantmentGlintOverride());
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
                // Don't process invalid flags
            }
        }
        return flags;
    }

    @NotNull
    private NamespacedKey formatNamespacedKey(String raw) {
        String[] parts = raw.split(":", 2);
        if (parts.length == 2) {
            return new NamespacedKey(parts[0], parts[1]);
        }
        return NamespacedKey.minecraft(raw);
    }

    @NotNull
    private List<Pattern> formatBannerPatterns(List<String> rawPatterns, ConfigurationReader reader) {
        List<Pattern> patterns = new ArrayList<>();
        for (String entry : rawPatterns) {
            String[] parts = entry.split(";", 2);
            if (parts.length != 2) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Invalid banner pattern \"" + entry + "\". Expected format \"<dyecolor>;<patterntype>\". Ignoring.");
                continue;
            }
            try {
                DyeColor color = DyeColor.valueOf(parts[0].trim().toUpperCase());
                PatternType type = PatternType.valueOf(parts[1].trim().toUpperCase());
                patterns.add(new Pattern(color, type));
            } catch (IllegalArgumentException e) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Invalid banner pattern \"" + entry + "\". Ignoring.");
            }
        }
        return patterns;
    }

    @NotNull
    private Optional<ArmorTrimMaterial> formatTrimMaterial(String raw, ConfigurationReader reader) {
        String name = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        try {
            return Optional.of(ArmorTrimMaterial.valueOf(name.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Invalid trim material \"" + raw + "\". Ignoring.");
        }
        return Optional.empty();
    }

    @NotNull
    private Optional<ArmorTrimPattern> formatTrimPattern(String raw, ConfigurationReader reader) {
        String name = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        try {
            return Optional.of(ArmorTrimPattern.valueOf(name.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Invalid trim pattern \"" + raw + "\". Ignoring.");
        }
        return Optional.empty();
    }

    @NotNull
    private List<PotionEffect> formatPotionEffects(List<String> rawEffects, ConfigurationReader reader) {
        List<PotionEffect> effects = new ArrayList<>();
        for (String entry : rawEffects) {
            String[] parts = entry.split(";", 3);
            if (parts.length != 3) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Invalid potion effect \"" + entry + "\". Expected format \"<type>;<duration>;<amplifier>\". Ignoring.");
                continue;
            }
            try {
                PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(parts[0].trim().toLowerCase()));
                if (type == null) {
                    throw new IllegalArgumentException("Unknown potion effect type: " + parts[0]);
                }
                int duration = Integer.parseInt(parts[1].trim());
                int amplifier = Integer.parseInt(parts[2].trim());
                effects.add(new PotionEffect(type, duration, amplifier));
            } catch (IllegalArgumentException e) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),"Invalid potion effect \"" + entry + "\". Ignoring.");
            }
        }
        return effects;
    }

    @NotNull
    private Optional<Color> formatColor(String raw) {
        String[] parts = raw.split(",");
        if (parts.length != 3) return Optional.empty();
        try {
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            return Optional.of(Color.fromRGB(red, green, blue));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    @Nullable
    private Integer mapInt(Object o) {
        return o instanceof Integer ? (Integer) o : null;
    }

    @Nullable
    private String mapStr(Object obj) {
        return obj instanceof String ? (String) obj : null;
    }
    
    /**
     * Only a real YAML boolean maps to a value; a string such as "true" maps to null.
     */
    @Nullable
    private Boolean mapBool(Object obj) {
        return obj instanceof Boolean ? (Boolean) obj : null;
    }

    @Nullable
    private List<String> mapList(Object obj) {
        return obj instanceof List ? (List<String>) obj : null;
    }

    /**
     * Copies an item stored under the full scoped reference into the scope's own map, keyed by the
     * bare id. With "crate1:sword", "sword" is added only if the scope lacks it and storage
     * returns an item. References with an empty part on either side of the colon are ignored.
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

        // The scope's map receives a copy with its amount forced to 1, not the stored instance
        // itself.
        ItemStack clone = legacy.clone();
        clone.setAmount(1);
        scopedItems.put(itemId, clone);
    }
}
