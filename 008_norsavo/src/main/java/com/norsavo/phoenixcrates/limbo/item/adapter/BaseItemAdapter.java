/*
 * Converts crate item definitions between YAML configuration sections and Item objects, in both
 * directions. deserialize reads each known key into a typed value and picks an item kind from the
 * prefix of the "material" string. It then applies each optional property that is present.
 * serialize reverses this into an ordered map that uses the same key names and string formats, so
 * a saved item reads back the same way. Both directions require the root object to be an
 * ItemStorageScope: its scope id qualifies custom references on load, and on save its internal
 * storage map receives copies of referenced items. The private format helpers turn config strings
 * into Bukkit values; bad banner, trim and potion entries are logged and skipped, while bad
 * colours and flags are dropped silently.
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
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;
import com.norsavo.phoenixcrates.limbo.item.VanillaItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixcrates.sdk.compat.ItemFlags;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseItemAdapter extends ConfigAdapter<Item, Object> {
    /**
     * Accepts either a raw ItemStack, which is wrapped directly as a CustomItem, or a
     * configuration section. Any other object raises a WarningException, while a root object that
     * is not an ItemStorageScope raises an ErrorException.
     */
    @Override
    public Item deserialize(ReaderContext context) throws ErrorException, WarningException {
        Object rootObject = context.getRootObject();
        // The scope check runs first, so even an ItemStack input fails when the root has no
        // storage scope.
        if (!(rootObject instanceof ItemStorageScope scopedStorage)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        ConfigurationReader reader = context.getReader();
        Object object = context.getObject();
        if (object instanceof ItemStack) {
            return new CustomItem((ItemStack) object);
        }

        if (!(object instanceof ConfigurationSection section)) {
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");
        }

        // Each map helper returns null when the key is missing or holds another type, so a wrongly
        // typed value is treated as absent; for example amount: "3" written as a string gives
        // null.
        String material = mapStr(section.get("material"));
        String displayName = mapStr(section.get("display-name"));
        List<String> lore = mapList(section.get("lore"));
        Integer modelData = mapInt(section.get("model-data"));
        String itemModel = mapStr(section.get("item-model"));
        Integer amount = mapInt(section.get("amount"));
        List<String> enchants = mapList(section.get("enchants"));
        List<String> flags = mapList(section.get("flags"));
        // "flags" wins; "item-flags" is read only when "flags" is missing or is not a list.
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
        // The split limit of 2 keeps later colons in the second part, so "custom:a:b" gives
        // reference "a:b". With no colon, the whole string is a vanilla name, and an unmatched
        // name falls back to DIRT while keeping the raw text.
        String[] typeParts = material.split(":", 2);
        if (typeParts.length == 1) {
            item = vanilla(material, material, Material.DIRT);
        } else {
            String type = typeParts[0].toLowerCase();
            // Hook namespaces are checked before "custom" and "vanilla", so a prefix listed in
            // HookItem.NAMESPACES is always read as a hook item.
            if (HookItem.NAMESPACES.contains(type)) {
                item = new HookItem(type, typeParts[1]);
            } else if (type.equals("custom")) {
                String reference = typeParts[1];
                // References are qualified with the root's scope id, so "custom:sword" in a scope
                // with id X becomes "X:sword"; serialize strips that prefix again.
                item = new CustomItem(scopedStorage.getStorageScopeId() + ":" + reference);
            } else if (type.equals("vanilla")) {
                // An explicit "vanilla:" prefix matches only the part after the colon. Its
                // fallback is AIR rather than DIRT, and the full prefixed string is kept as the
                // raw value.
                item = vanilla(typeParts[1], material, Material.AIR);
            } else {
                // An unknown prefix is logged, then the whole string, prefix included, is matched
                // as a vanilla name with DIRT as the fallback.
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Material type \"" + type + "\" doesn't exist. Using default value.");
                item = vanilla(material, material, Material.DIRT);
            }
        }

        // Each property is applied only when its key was read successfully, so absent keys leave
        // the item's own defaults untouched.
        if (displayName != null) {
            item.setCustomName(displayName);
        }

        if (lore != null) {
            item.setCustomLore(lore);
        }

        if (modelData != null) {
            item.setCustomModelData(modelData);
        }

        if (itemModel != null) {
            item.setItemModel(itemModel);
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

        if (tooltipStyle != null) {
            item.setCustomTooltipStyle(formatNamespacedKey(tooltipStyle));
        }

        if (bannerMeta != null) {
            item.setCustomBannerPatterns(formatBannerPatterns(bannerMeta, reader));
        }

        if (trimMaterial != null) {
            // Trim and colour parsing return empty on bad input, so nothing is set and the item
            // keeps its default.
            formatTrimMaterial(trimMaterial, reader).ifPresent(item::setCustomTrimMaterial);
        }

        if (trimPattern != null) {
            formatTrimPattern(trimPattern, reader).ifPresent(item::setCustomTrimPattern);
        }

        if (potionEffects != null) {
            item.setCustomPotionEffects(formatPotionEffects(potionEffects, reader));
        }

        if (rgb != null) {
            formatColor(rgb).ifPresent(item::setCustomRgb);
        }

        if (enchantmentGlintOverride != null) {
            item.setCustomEnchantmentGlintOverride(enchantmentGlintOverride);
        }

        return item;
    }

    /**
     * Resolves the name to a Material. When nothing matches, it builds a VanillaItem with the
     * fallback material and keeps the raw text, so serialize can write back the user's original
     * string instead of the fallback's name.
     */
    private static VanillaItem vanilla(String name, String raw, Material fallback) {
        Optional<Material> matched = Materials.match(name);
        return matched.map(VanillaItem::new)
                .orElseGet(() -> new VanillaItem(fallback, raw));
    }

    /**
     * Builds a LinkedHashMap so that "material" comes first and the other keys follow in a fixed
     * order. Only properties that are set are written, so absent values stay absent after a save
     * and reload.
     */
    @Override
    public Object serialize(WriterContext<Item> context) throws ErrorException {
        Object rootObject = context.getRootObject();
        if (!(rootObject instanceof ItemStorageScope scopedStorage)) {
            throw new ErrorException("Root object must implement ItemStorageScope, found \"" + rootObject.getClass().getSimpleName() + "\"");
        }

        Item rawItem = context.getObject();
        if (!(rawItem instanceof BaseItem)) {
            throw new ErrorException("Expected \"BaseItem\", found \"" + rawItem.getClass().getSimpleName() + "\"");
        }

        BaseItem item = (BaseItem) rawItem;
        if (rawItem instanceof CustomItem) {
            CustomItem customItem = (CustomItem) rawItem;
            // A CustomItem backed by a live ItemStack is stored into this scope. A reference item
            // must be scope-qualified, and its target is copied into this scope when missing, so
            // the written file can be resolved on its own.
            if (customItem.isItemStack()) {
                Crates.getItemStorage().storeItem(customItem, scopedStorage);
            } else if (customItem.isReference()) {
                String reference = CustomItem.unsafe().getStorageId(customItem);
                if (reference.indexOf(':') == -1) {
                    throw new ErrorException("Unscoped custom item reference is not allowed: " + reference);
                }

                copyReferencedItemIfMissing(scopedStorage, customItem, reference);
            }
        }

        String namespace = item.getNamespace();
        String material;
        if (item instanceof CustomItem) {
            String ref = CustomItem.unsafe().getStorageId(item);
            // Only the text after the first colon is kept and prefixed with the item's namespace,
            // so storage id "X:sword" is written as namespace + ":sword". deserialize then
            // re-qualifies it with the loading scope's id.
            int idx = ref.indexOf(':');
            String strippedRef = idx != -1 ? ref.substring(idx + 1) : ref;
            material = namespace + ":" + strippedRef;
        } else if (item instanceof HookItem) {
            material = namespace + ":" + ((HookItem) item).getId();
        } else if (item instanceof VanillaItem && ((VanillaItem) item).getUnresolvedMaterial() != null) {
            material = ((VanillaItem) item).getUnresolvedMaterial();
        } else {
            // Otherwise the built stack's material name is used, with the namespace prefix added
            // for kinds other than vanilla.
            material = item.build().getType().name();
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

        if (item.getItemModel() != null) {
            values.put("item-model", item.getItemModel());
        }

        // Only amounts of 1 or more are written; zero or negative values are left out.
        if (item.getCustomAmount() >= 1) {
            values.put("amount", item.getCustomAmount());
        }

        if (item.getCustomEnchants() != null) {
            List<String> enchants = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> entry : item.getCustomEnchants().entrySet()) {
                // Written as "name:level", the form that mapEnchant reads back.
                enchants.add(Enchants.name(entry.getKey()) + ":" + entry.getValue());
            }

            values.put("enchants", enchants);
        }

        if (item.getCustomFlags() != null) {
            List<String> flagNames = new ArrayList<>();
            for (ItemFlag flag : item.getCustomFlags()) {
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
                // Written as "COLOR;PATTERN" from the enum names, which formatBannerPatterns reads
                // back through valueOf after upper-casing.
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
                // Only the key without its namespace is written, because formatPotionEffects
                // always looks types up in the minecraft namespace; an entry looks like
                // "speed;200;1", with the duration in ticks.
                potionEffects.add(effect.getType().getKey().getKey() + ";"
                        + effect.getDuration() + ";" + effect.getAmplifier());
            }

            values.put("potion-effects", potionEffects);
        }

        if (item.getCustomRgb() != null) {
            Color color = item.getCustomRgb();
            // Written as "r, g, b"; formatColor trims each part, so the spaces are accepted on
            // read.
            values.put("rgb", color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        }

        if (item.getCustomEnchantmentGlintOverride() != null) {
            values.put("enchantment-glint-override", item.getCustomEnchantmentGlintOverride());
        }

        return values;
    }

    /**
     * Each entry is "name" or "name:level", and the level defaults to 1. Unmatched names become
     * UNBREAKING instead of being skipped. Because this is a HashMap, a repeated enchantment keeps
     * the last level given. A non-numeric level throws NumberFormatException, which is not caught
     * here.
     */
    @NotNull
    private Map<Enchantment, Integer> mapEnchant(List<String> rawEnchants) {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        for (String rawEnchant : rawEnchants) {
            String[] parts = rawEnchant.split(":");
            String name = parts[0];
            int level = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            Enchantment xEnchant = Enchants.match(name).orElse(Enchants.of("UNBREAKING"));
            enchants.put(xEnchant, level);
        }
        return enchants;
    }

    /**
     * Flag names that ItemFlags cannot match are dropped without a warning.
     */
    @NotNull
    private List<ItemFlag> formatFlags(List<String> rawFlags) {
        List<ItemFlag> flags = new ArrayList<>();
        for (String flag : rawFlags) {
            ItemFlags.match(flag).ifPresent(flags::add);
        }
        return flags;
    }

    /**
     * "ns:key" keeps its own namespace, while a bare key goes into the minecraft namespace; for
     * example "fancy" becomes minecraft:fancy.
     */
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
            // With the split limit of 2, extra semicolons stay in the pattern part and make
            // valueOf fail, so that entry is logged and skipped.
            String[] parts = entry.split(";", 2);
            if (parts.length != 2) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                        "Invalid banner pattern \"" + entry + "\". Expected format \"<dyecolor>;<patterntype>\". Ignoring.");
                continue;
            }

            try {
                DyeColor color = DyeColor.valueOf(parts[0].trim().toUpperCase());
                PatternType type = PatternType.valueOf(parts[1].trim().toUpperCase());
                patterns.add(new Pattern(color, type));
            } catch (IllegalArgumentException e) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                        "Invalid banner pattern \"" + entry + "\". Ignoring.");
            }
        }
        return patterns;
    }

    @NotNull
    private Optional<ArmorTrimMaterial> formatTrimMaterial(String raw, ConfigurationReader reader) {
        // Any prefix up to the first colon is ignored and the rest is trimmed and upper-cased, so
        // "minecraft:gold" and "gold" both look up GOLD.
        String name = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        try {
            return Optional.of(ArmorTrimMaterial.valueOf(name.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                    "Invalid trim material \"" + raw + "\". Ignoring.");
            return Optional.empty();
        }
    }

    @NotNull
    private Optional<ArmorTrimPattern> formatTrimPattern(String raw, ConfigurationReader reader) {
        // Uses the same prefix stripping and upper-casing as the trim material, but looks the name
        // up in ArmorTrimPattern.
        String name = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        try {
            return Optional.of(ArmorTrimPattern.valueOf(name.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                    "Invalid trim pattern \"" + raw + "\". Ignoring.");
            return Optional.empty();
        }
    }

    @NotNull
    private List<PotionEffect> formatPotionEffects(List<String> rawEffects, ConfigurationReader reader) {
        List<PotionEffect> effects = new ArrayList<>();
        for (String entry : rawEffects) {
            String[] parts = entry.split(";", 3);
            if (parts.length != 3) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                        "Invalid potion effect \"" + entry + "\". Expected format \"<type>;<duration>;<amplifier>\". Ignoring.");
                continue;
            }

            try {
                // Type names are lower-cased and looked up only in the minecraft namespace. An
                // unknown type is turned into an IllegalArgumentException, so it shares the catch
                // below with the NumberFormatException (a subclass) thrown by the number parsing.
                PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(parts[0].trim().toLowerCase()));
                if (type == null) {
                    throw new IllegalArgumentException("Unknown potion effect type: " + parts[0]);
                }

                int duration = Integer.parseInt(parts[1].trim());
                int amplifier = Integer.parseInt(parts[2].trim());
                effects.add(new PotionEffect(type, duration, amplifier));
            } catch (IllegalArgumentException e) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(),
                        "Invalid potion effect \"" + entry + "\". Ignoring.");
            }
        }
        return effects;
    }

    @NotNull
    private Optional<Color> formatColor(String raw) {
        // Exactly three comma-separated parts are required; any other count gives empty.
        // Color.fromRGB rejects components outside 0–255 with an IllegalArgumentException, which
        // the catch turns into empty, as it does for non-numeric parts.
        String[] parts = raw.split(",");
        if (parts.length != 3) {
            return Optional.empty();
        }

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
        // Only boxed Integer values count; a Long, a Double or a string gives null.
        return o instanceof Integer ? (Integer) o : null;
    }

    @Nullable
    private String mapStr(Object obj) {
        return obj instanceof String ? (String) obj : null;
    }

    @Nullable
    private Boolean mapBool(Object obj) {
        return obj instanceof Boolean ? (Boolean) obj : null;
    }

    @Nullable
    private List<String> mapList(Object obj) {
        // The cast is unchecked, so the elements are not verified to be strings at this point.
        return obj instanceof List ? (List<String>) obj : null;
    }

    /**
     * Needs non-empty text on both sides of the first colon, so ":x" or "x:" return at once. The
     * target is copied into the scope's internal map under the bare id only when that id is absent
     * and the reference resolves to a stack.
     */
    private void copyReferencedItemIfMissing(ItemStorageScope scopedStorage, CustomItem item, String reference) {
        int separator = reference.indexOf(':');
        if (separator <= 0 || separator >= reference.length() - 1) {
            return;
        }

        String itemId = reference.substring(separator + 1);
        Map<String, ItemStack> scopedItems = scopedStorage.getInternalStorageItems();
        if (scopedItems.containsKey(itemId)) {
            return;
        }

        ItemStack referenced = Crates.getItemStorage().getItemByReference(reference);
        if (referenced == null) {
            return;
        }

        // The referenced stack size moves into the item's custom amount when the item has none, so
        // the stored copy can hold 1 while the item still gives the same count; a referenced stack
        // of 16 gives custom amount 16 and a stored copy of 1.
        if (!item.hasCustomAmount() && referenced.getAmount() > 1) {
            item.setCustomAmount(referenced.getAmount());
        }

        // The clone keeps setAmount from changing the stack held by the global item storage.
        ItemStack clone = referenced.clone();
        clone.setAmount(1);
        scopedItems.put(itemId, clone);
    }
}
