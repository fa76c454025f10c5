package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads CrazyCrates item descriptions in both shapes: configuration sections and
 * one-line comma-separated strings ({@code item:stone, name:name, glowing:true}).
 */
public final class CcItemReader {

  private final String itemsPlugin;
  private final Function<String, String> text;
  private final Function<List<String>, List<String>> lines;

  /**
   * Creates a reader; names and lore are converted by the supplied functions.
   *
   * @param itemsPlugin the CrazyCrates items-plugin value, or null / "none" for none
   * @param text the converter for item names
   * @param lines the converter for lore lines
   */
  public CcItemReader(String itemsPlugin, Function<String, String> text,
      Function<List<String>, List<String>> lines) {
    // Null, blank or "none" (any case) all mean no items plugin and are stored as null; any other
    // value is trimmed and lower-cased. It is attached only to plain materials, never to hook
    // items.
    this.itemsPlugin = itemsPlugin == null || itemsPlugin.trim().isEmpty()
        || itemsPlugin.equalsIgnoreCase("none") ? null
        : itemsPlugin.trim().toLowerCase(java.util.Locale.ROOT);
    this.text = text;
    this.lines = lines;
  }

  /**
   * Reads a GUI decoration or filler item.
   *
   * @param section the item section
   * @param defaultMaterial the material to use when none is given
   * @return the described item
   */
  public CcItem gui(ConfigurationSection section, String defaultMaterial) {
    CcItem item = new CcItem();
    // A missing `Item` key uses the default material; a blank value still ends up as stone.
    material(item, section.getString("Item", defaultMaterial));
    item.setData(blankToNull(section.getString("Data")));
    item.setName(name(section.getString("Name")));
    item.setLore(lines.apply(section.getStringList("Lore")));
    item.setCustomModelData(modelData(section.getString("Custom-Model-Data")));
    item.setItemModel(model(section.getString("Model.Namespace"), section.getString("Model.Id")));
    item.setGlow(glow(section.getString("Glowing")));
    // RGB wins over Color when both are present
    item.setColor(blankToNull(section.contains("Settings.RGB")
        ? section.getString("Settings.RGB")
        : section.getString("Settings.Color")));
    // `flags.components` is always hidden, but `Components` only counts when `Hide-Flags` is true.
    item.getHiddenComponents().addAll(section.getStringList("flags.components"));
    if (section.getBoolean("Hide-Flags")) {
      item.getHiddenComponents().addAll(section.getStringList("Components"));
    }
    return item;
  }

  /**
   * Reads the prize display in the structured shape
   * ({@code DisplayItem}, {@code DisplayName}, {@code DisplayLore}, {@code Settings}).
   *
   * @param prize the prize section
   * @return the display item
   */
  public CcItem display(ConfigurationSection prize) {
    CcItem item = new CcItem();
    material(item, prize.getString("DisplayItem", "red_terracotta"));
    item.setData(blankToNull(prize.getString("DisplayData")));
    item.setName(name(prize.getString("DisplayName")));
    item.setAmount(prize.getInt("DisplayAmount", 1));
    // `Lore` takes precedence; `DisplayLore` is the fallback
    item.setLore(lines.apply(prize.contains("Lore")
        ? prize.getStringList("Lore") : prize.getStringList("DisplayLore")));
    item.setGlow(glow(prize.getString("Glowing")));
    // -1 marks that no damage was given.
    item.setDamage(prize.getInt("DisplayDamage", -1));
    item.setUnbreakable(prize.getBoolean("Unbreakable"));
    // both `Patterns` and `DisplayPatterns` are read
    item.getPatterns().addAll(prize.getStringList("Patterns"));
    item.getPatterns().addAll(prize.getStringList("DisplayPatterns"));
    item.getHiddenComponents().addAll(prize.getStringList("flags.components"));
    item.setItemModel(model(prize.getString("Settings.Model.Namespace"), prize.getString("Settings.Model.Id")));
    item.setCustomModelData(modelData(prize.getString("Settings.Custom-Model-Data")));
    // RGB wins over the `Color` spelling when both are present
    item.setColor(blankToNull(prize.contains("Settings.RGB")
        ? prize.getString("Settings.RGB") : prize.getString("Settings.Color")));
    item.setHeadDatabaseId(blankToNull(prize.getString("Skull")));
    item.setSkull(blankToNull(prize.getString("Player")));
    // Trim is set only when both keys exist, even if a value is blank.
    if (prize.contains("DisplayTrim.Pattern") && prize.contains("DisplayTrim.Material")) {
      item.setTrimPattern(prize.getString("DisplayTrim.Pattern"));
      item.setTrimMaterial(prize.getString("DisplayTrim.Material"));
    }
    for (String enchantment : prize.getStringList("DisplayEnchantments")) {
      // Only the exact `name:level` shape is used; entries with no colon or more than one colon
      // are skipped.
      String[] split = enchantment.split(":");
      if (split.length == 2) {
        enchantment(item, split[0], split[1]);
      }
    }
    ConfigurationSection potions = prize.getConfigurationSection("DisplayPotions");
    if (potions != null) {
      for (String key : potions.getKeys(false)) {
        // Duration is read in seconds and stored in ticks (x20), with defaults of 10 s and level
        // 1, so a bare `speed` key becomes "speed:200:1".
        item.getPotions().add(key + ":" + potions.getInt(key + ".duration", 10) * 20
            + ":" + potions.getInt(key + ".level", 1));
      }
    }
    return item;
  }

  /**
   * Reads items to give: either a list of one-line item strings or a section of
   * item description sections.
   *
   * @param prize the prize section
   * @param path the items path
   * @return the described items
   */
  public List<CcItem> items(ConfigurationSection prize, String path) {
    List<CcItem> items = new ArrayList<>();
    // A list at the path wins over a section; a missing or scalar path gives an empty list.
    if (prize.isList(path)) {
      for (String line : prize.getStringList(path)) {
        items.add(fromString(line));
      }
      return items;
    }
    ConfigurationSection section = prize.getConfigurationSection(path);
    if (section == null) {
      return items;
    }
    for (String key : section.getKeys(false)) {
      ConfigurationSection entry = section.getConfigurationSection(key);
      // Children that are plain values rather than sections are skipped.
      if (entry != null) {
        items.add(fromSection(entry));
      }
    }
    return items;
  }

  /**
   * Reads one object-style item description.
   *
   * @param entry the item section
   * @return the described item
   */
  public CcItem fromSection(ConfigurationSection entry) {
    CcItem item = new CcItem();
    material(item, entry.getString("material", "stone"));
    item.setData(blankToNull(entry.getString("data")));
    item.setName(name(entry.getString("name")));
    item.setLore(lines.apply(entry.getStringList("lore")));
    item.setAmount(parseInt(entry.getString("amount", "1"), 1));
    item.setCustomModelData(modelData(entry.getString("custom-model-data")));
    item.setItemModel(model(entry.getString("model.namespace"), entry.getString("model.id")));
    // hidden-components is preferred; flags.components is the fallback
    item.getHiddenComponents().addAll(
        entry.contains("hidden-components")
            ? entry.getStringList("hidden-components") : entry.getStringList("flags.components"));
    item.setUnbreakable(entry.getBoolean("unbreakable-item"));
    item.setGlow(glow(entry.getString("settings.glowing")));
    item.setSkull(blankToNull(entry.getString("settings.player")));
    item.setDamage(entry.getInt("settings.damage", -1));
    item.setHeadDatabaseId(blankToNull(entry.getString("settings.skull")));
    // settings.color takes precedence over settings.rgb when both are present
    item.setColor(blankToNull(entry.contains("settings.color")
        ? entry.getString("settings.color") : entry.getString("settings.rgb")));
    // Unlike `display`, both trim values must be non-blank here.
    if (blankToNull(entry.getString("settings.trim.pattern")) != null
        && blankToNull(entry.getString("settings.trim.material")) != null) {
      item.setTrimPattern(entry.getString("settings.trim.pattern"));
      item.setTrimMaterial(entry.getString("settings.trim.material"));
    }
    ConfigurationSection enchantments = entry.getConfigurationSection("enchantments");
    if (enchantments != null) {
      for (String enchantment : enchantments.getKeys(false)) {
        // Keys are lower-cased; a non-numeric level reads as 0.
        item.getEnchantments().put(enchantment.toLowerCase(java.util.Locale.ROOT),
            enchantments.getInt(enchantment));
      }
    }
    ConfigurationSection potions = entry.getConfigurationSection("settings.potions");
    if (potions != null) {
      for (String key : potions.getKeys(false)) {
        item.getPotions().add(key + ":" + potions.getInt(key + ".duration", 10) * 20
            + ":" + potions.getInt(key + ".level", 1));
      }
    }
    // settings.patterns: banner pattern type -> color
    ConfigurationSection patterns = entry.getConfigurationSection("settings.patterns");
    if (patterns != null) {
      for (String type : patterns.getKeys(false)) {
        item.getPatterns().add(type + ":" + patterns.getString(type, "white"));
      }
    }
    return item;
  }

  /**
   * Reads one comma-separated item string; unknown keys are treated as enchantments
   * when numeric and as banner patterns otherwise.
   *
   * @param line the raw item string
   * @return the described item
   */
  public CcItem fromString(String line) {
    CcItem item = new CcItem();
    String patternType = null;
    String patternColor = null;
    material(item, "stone");
    // Parts are split on comma plus space, so a bare comma stays inside a value and can carry lore
    // lines or components. A value that contains ", " starts a new part.
    for (String part : line.split(", ")) {
      int colon = part.indexOf(':');
      String key = (colon < 0 ? part : part.substring(0, colon)).trim()
          .toLowerCase(java.util.Locale.ROOT);
      // The value keeps everything after the first colon and is not trimmed, so
      // "item:minecraft:stone" gives "minecraft:stone". A part with no colon has an empty value.
      String value = colon < 0 ? "" : part.substring(colon + 1);
      switch (key) {
      case "item":
        material(item, value);
        break;
      case "data":
        item.setData(blankToNull(value));
        break;
      case "name":
        item.setName(name(value));
        break;
      case "glowing":
        item.setGlow(glow(value));
        break;
      case "amount":
        item.setAmount(parseInt(value, 1));
        break;
      case "damage":
        item.setDamage(parseInt(value, -1));
        break;
      case "lore":
        // lore lines are separated by commas
        item.setLore(lines.apply(Arrays.asList(value.split(","))));
        break;
      case "player":
        item.setSkull(blankToNull(value));
        break;
      case "skull":
        item.setHeadDatabaseId(blankToNull(value));
        break;
      case "custom-model-data":
        item.setCustomModelData(modelData(value));
        break;
      case "unbreakable-item":
        // A bare `unbreakable-item` with no value counts as true.
        item.setUnbreakable(value.isEmpty() || value.equalsIgnoreCase("true"));
        break;
      case "hide-tool-tip":
        // ignored
        break;
      case "components":
        item.getHiddenComponents().addAll(Arrays.asList(value.split(",")));
        break;
      case "trim":
        // trim:PATTERN;MATERIAL
        String[] trim = value.split(";");
        if (trim.length == 2) {
          patternType = trim[0];
          patternColor = trim[1];
        }
        break;
      case "trim-pattern":
        patternType = value;
        break;
      case "trim-material":
        patternColor = value;
        break;
      case "rgb":
      case "color":
        item.setColor(blankToNull(value));
        break;
      default:
        // Integer.MIN_VALUE is the "not a number" marker, so a value of exactly -2147483648 goes
        // to the pattern branch. An unknown key with no value is dropped.
        if (parseInt(value, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
          enchantment(item, key, value);
        } else if (!value.isEmpty()) {
          // a non-numeric unknown key with a value is a banner pattern type
          item.getPatterns().add(key + ":" + value);
        }
        break;
      }
    }
    // Trim is applied only when both halves are known. Later `trim`, `trim-pattern` or
    // `trim-material` parts override earlier ones.
    if (patternType != null && patternColor != null) {
      item.setTrimPattern(patternType);
      item.setTrimMaterial(patternColor);
    }
    return item;
  }

  private void material(CcItem item, String value) {
    String itemValue = value == null || value.trim().isEmpty() ? "stone" : value.trim();
    int at = itemValue.indexOf('@');
    // "provider@id" selects a hook item, e.g. "oraxen@ruby" gives provider "oraxen" and id "ruby".
    // The provider is lower-cased but the id keeps its case. A leading '@' (at == 0) stays a plain
    // material.
    if (at > 0) {
      item.setHookProvider(itemValue.substring(0, at).toLowerCase(java.util.Locale.ROOT));
      item.setHookId(itemValue.substring(at + 1));
      item.setMaterial(null);
    } else {
      item.setHookProvider(null);
      item.setHookId(null);
      item.setMaterial(itemValue.toLowerCase(java.util.Locale.ROOT));
      item.setItemsPlugin(itemsPlugin);
    }
  }

  /**
   * Only null or empty counts as no name; a whitespace-only name is still converted.
   */
  private String name(String value) {
    return value == null || value.isEmpty() ? null : text.apply(value);
  }

  private static void enchantment(CcItem item, String key, String level) {
    item.getEnchantments().put(key.trim().toLowerCase(java.util.Locale.ROOT), parseInt(level, 1));
  }

  /**
   * Zero is kept; negative or unparseable values mean no custom model data.
   */
  private static Integer modelData(String value) {
    int number = parseInt(value, -1);
    return number < 0 ? null : number;
  }

  /**
   * Both parts must be non-blank, e.g. "minecraft" and "gem" give "minecraft:gem".
   */
  private static String model(String namespace, String id) {
    return namespace == null || id == null || namespace.trim().isEmpty() || id.trim().isEmpty()
        ? null : namespace.trim() + ":" + id.trim();
  }

  /**
   * Null means unspecified, not false. Unrecognised words also give null.
   */
  private static Boolean glow(String value) {
    if (value == null) {
      return null;
    }
    switch (value.trim().toLowerCase(java.util.Locale.ROOT)) {
    case "true":
    case "add_glow":
      return Boolean.TRUE;
    case "false":
    case "remove_glow":
      return Boolean.FALSE;
    default:
      return null;
    }
  }

  /**
   * Surrounding whitespace is ignored; null, empty or out-of-range text gives the fallback.
   */
  static int parseInt(String value, int fallback) {
    if (value == null) {
      return fallback;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException nope) {
      return fallback;
    }
  }

  private static String blankToNull(String value) {
    return value == null || value.trim().isEmpty() ? null : value.trim();
  }
}
