package com.norsavo.phoenixcrates.lib.common.utils.inventory;

import com.norsavo.phoenixcrates.sdk.compat.Effects;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixcrates.sdk.compat.ItemFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.NamespacedKey;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Item properties as the text the editor shows and reads back: enchantments "NAME:LEVEL",
 * banner layers "COLOR;PATTERN", potion effects "type;duration;amplifier".
 */
public final class ItemStackUtil {

    /**
     * The flags that hide an item's extra tooltip lines (those this server has).
     */
    public static final List<ItemFlag> DEFAULT_HIDE_FLAGS = Collections.unmodifiableList(Stream.of(
                    "HIDE_ENCHANTS", "HIDE_ATTRIBUTES", "HIDE_UNBREAKABLE", "HIDE_DESTROYS", "HIDE_PLACED_ON",
                    "HIDE_ADDITIONAL_TOOLTIP", "HIDE_DYE", "HIDE_ARMOR_TRIM")
            .map(ItemFlags::of).filter(Objects::nonNull).collect(Collectors.toList()));

    private ItemStackUtil() {
    }

    /**
     * The lore lines as stored; an item without lore gives an empty list.
     */
    public static List<String> extractRawLore(ItemStack item) {
        if (item == null) return new ArrayList<>();
        ItemMeta meta = item.getItemMeta();
        return meta == null || !meta.hasLore() ? new ArrayList<>() : new ArrayList<>(meta.getLore());
    }

    /**
     * The lore lines with "&" colour codes turned into colours.
     */
    public static List<String> extractLore(ItemStack item) {
        return extractRawLore(item).stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList());
    }

    /**
     * "minecraft:round" or "round" (minecraft namespace); blank or invalid text gives null.
     */
    public static NamespacedKey parseNamespacedKey(String text) {
        if (text == null || text.isBlank()) return null;
        return NamespacedKey.fromString(text.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * "UNBREAKING:3" lines (a bare name is level 1); unknown names and bad levels are skipped.
     */
    public static Map<Enchantment, Integer> parseEnchants(List<String> lines) {
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        if (lines == null) return enchants;
        for (String line : lines) {
            String[] parts = line.split(":");
            if (parts.length > 2 && parts[0].equalsIgnoreCase("minecraft")) parts = new String[]{parts[1], parts[2]};
            try {
                int level = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
                Enchants.match(parts[0].trim()).ifPresent(enchantment -> enchants.put(enchantment, level));
            } catch (NumberFormatException ignored) {
                // not a level: the line is skipped
            }
        }
        return enchants;
    }

    public static List<String> enchantsToStrings(Map<Enchantment, Integer> enchants) {
        List<String> lines = new ArrayList<>();
        if (enchants != null) enchants.forEach((enchantment, level) -> lines.add(Enchants.name(enchantment) + ":" + level));
        return lines;
    }

    /**
     * "RED;STRIPE_TOP" lines (any case, spaces allowed); bad lines are skipped.
     */
    public static List<Pattern> parseBannerPatterns(List<String> lines) {
        List<Pattern> patterns = new ArrayList<>();
        if (lines == null) return patterns;
        for (String line : lines) {
            String[] parts = line.split(";", 2);
            if (parts.length != 2) continue;
            try {
                patterns.add(new Pattern(DyeColor.valueOf(parts[0].trim().toUpperCase(Locale.ROOT)), PatternType.valueOf(parts[1].trim().toUpperCase(Locale.ROOT))));
            } catch (IllegalArgumentException ignored) {
                // unknown colour or pattern: the line is skipped
            }
        }
        return patterns;
    }

    public static List<String> bannerPatternsToStrings(List<Pattern> patterns) {
        List<String> lines = new ArrayList<>();
        if (patterns != null) for (Pattern pattern : patterns) lines.add(pattern.getColor().name() + ";" + pattern.getPattern().name());
        return lines;
    }

    /**
     * "speed;200;0" lines (duration in ticks); bad lines are skipped.
     */
    public static List<PotionEffect> parsePotionEffects(List<String> lines) {
        List<PotionEffect> effects = new ArrayList<>();
        if (lines == null) return effects;
        for (String line : lines) {
            String[] parts = line.split(";", 3);
            if (parts.length != 3) continue;
            try {
                PotionEffectType type = Effects.match(parts[0].trim()).orElse(null);
                if (type == null) continue;
                effects.add(new PotionEffect(type, Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
            } catch (NumberFormatException ignored) {
                // bad duration or amplifier: the line is skipped
            }
        }
        return effects;
    }

    public static List<String> potionEffectsToStrings(List<PotionEffect> effects) {
        List<String> lines = new ArrayList<>();
        if (effects != null) for (PotionEffect effect : effects)
            lines.add(effect.getType().getKey().getKey() + ";" + effect.getDuration() + ";" + effect.getAmplifier());
        return lines;
    }
}
