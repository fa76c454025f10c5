package com.norsavo.phoenixcrates.lib.common.utils.inventory;

import com.norsavo.phoenixcrates.lib.common.utils.version.ClassNMSLoader;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Builder for item stacks whose implementation is picked by ClassNMSLoader under the "item" key.
 * Setters return a builder so calls can be chained.
 */
public interface ItemBuilder {
  static ItemBuilder of(XMaterial xMaterial) {
    return ItemBuilder.of(xMaterial.parseItem());
  }
  /**
   * Works on a clone, so changes made through the builder never reach the caller's stack.
   */
  static ItemBuilder of(@NonNull ItemStack item) {
    return ClassNMSLoader.load(ItemBuilder.class, "item", ItemStack.class,item.clone());
  }
  /**
   * Unlike of(ItemStack), no clone is taken, so the builder receives the caller's own instance.
   */
  static ItemBuilder wrap(@NonNull ItemStack item) {
    return ClassNMSLoader.load(ItemBuilder.class, "item", ItemStack.class,item);
  }
  static ItemBuilder of(@NonNull Material material) {
    return ClassNMSLoader.load(ItemBuilder.class, "item", Material.class,material);
  }
  static ItemBuilder of(@NonNull Material material,byte data) {
    // The parameter types are given explicitly so the constructor taking a primitive byte is
    // selected, not a boxed Byte.
    return ClassNMSLoader.load(ItemBuilder.class, "item",new Class[]{Material.class,byte.class},new Object[]{material,data});
  }


  ItemBuilder setType(Material material);
  ItemBuilder setAmount(int amount);
  ItemBuilder setPotionColor(Color color);
  ItemBuilder addEnchant(Enchantment enchantment, int level);
  ItemBuilder removeEnchant(Enchantment enchantment);
  ItemBuilder setCustomModelData(int customModelData);
  int getCustomModelData();

  /**
   * Customizes the item's model.
   *
   * @param itemModel the namespaced model, following this structure:
   *                  {@code namespace:key}.
   * @return the ItemBuilder instance
   */
  default ItemBuilder setItemModel(String itemModel) {
    // Without an override the model is silently ignored, and getItemModel() keeps returning null.
    return this; // does nothing by default.
  }

  /**
   * Retrieves the item's model.
   *
   * @return the item's model, which refers to a model by its name.
   * This name follows a namespaced pattern, such as {@code namespace:example_model}.
   * Returns {@code null} if no model is set.
   */
  default String getItemModel() {
    return null; // does nothing by default.
  }

  ItemBuilder setDisplayName(String displayName);
  String getDisplayName();
  ItemBuilder changeColorDisplayName(ChatColor chatColor);
  ItemBuilder setLore(List<String> lore);
  ItemBuilder setLore(String... lore);
  ItemBuilder removeLoreLine(String line);
  ItemBuilder removeLastLoreLine();
  ItemBuilder removeLoreLine(int index);
  ItemBuilder addLoreLines(String... lines);
  ItemBuilder addLoreLine(String line);
  ItemBuilder addLoreLine(int pos, String line);
  ItemBuilder addLoreLine(String line, int pos);
  ItemBuilder setLeatherColor(Color color);

  /**
   * The colour of a potion, or of leather armour; other items are left unchanged.
   */
  default ItemBuilder setColor(Color color) {
    return build().getItemMeta() instanceof PotionMeta ? setPotionColor(color) : setLeatherColor(color);
  }

  /**
   * Adds a layer to a banner or shield's banner meta; other items are left unchanged.
   */
  default ItemBuilder addBannerPattern(Pattern pattern) {
    ItemStack item = build();
    if (item.getItemMeta() instanceof BannerMeta meta) {
      meta.addPattern(pattern);
      item.setItemMeta(meta);
    }
    return this;
  }

  /**
   * Hides the whole tooltip of the item.
   */
  default ItemBuilder setHideTooltip(boolean hide) {
    ItemStack item = build();
    ItemMeta meta = item.getItemMeta();
    if (meta != null) {
      meta.setHideTooltip(hide);
      item.setItemMeta(meta);
    }
    return this;
  }

  /**
   * Whether the server's items have an item model (the item_model component).
   */
  default boolean isItemModelSupported() {
    try {
      ItemMeta.class.getMethod("setItemModel", NamespacedKey.class);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  /**
   * Sets the armor trim of the item.
   *
   * @param material the material namespace (example: "minecraft:amethyst")
   * @param pattern the pattern namespace (example: "minecraft:vex")
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrim(String material, String pattern) {
    return this; // does nothing by default.
  }

  /**
   * Sets the armor trim of the item.
   *
   * @param material the material value
   * @param pattern the pattern value
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrim(ArmorTrimMaterial material, ArmorTrimPattern pattern) {
    // If either half is missing the item is left untouched; a trim is never set from only one
    // part.
    if (material == null || pattern == null) return this;
    return setArmorTrim(material.getNamespace(), pattern.getNamespace());
  }

  /**
   * Obtains the item trim's material if possible.
   *
   * @return the material namespace, or {@code null} if there is none
   */
  default String getArmorTrimMaterial() {
    return null; // does nothing by default.
  }

  /**
   * Obtains the item trim's pattern if possible.
   *
   * @return the pattern namespace, or {@code null} if there is none
   */
  default String getArmorTrimPattern() {
    return null; // does nothing by default.
  }

  /**
   * Determines whether ArmorMeta contains an armour trim.
   *
   * @return {@code true} if both the trim material and the trim pattern are present, otherwise {@code false}.
   */
  default boolean hasArmorTrim() {
    // A trim with only one part is reported as absent.
    return getArmorTrimMaterial() != null && getArmorTrimPattern() != null;
  }

  /**
   * Removes the armor trim of the item.
   *
   * @return the ItemBuilder instance
   */
  default ItemBuilder clearArmorTrim() {
    return this; // does nothing by default.
  }

  /**
   * Obtains the item trim's pattern's key if possible.
   *
   * @return the pattern key, or {@code null} if there is none
   */
  default NamespacedKey getArmorTrimPatternKey() {
    return null; // does nothing by default.
  }

  /**
   * Obtains the item trim's material's key if possible.
   *
   * @return the material key, or {@code null} if there is none
   */
  default NamespacedKey getArmorTrimMaterialKey() {
    return null; // does nothing by default.
  }

  /**
   * Determines the current ItemMeta is ArmorMeta or not.
   *
   * @return {@code true} if the current ItemMeta is ArmorMeta. Otherwise {@code false}.
   */
  default boolean isArmorMeta() {
    return false;
  }

  /**
   * Sets the material of the item's armor trim if it has one and it's editable.
   *
   * @param materialNamespace the material namespace (example: "minecraft:amethyst")
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrimMaterial(String materialNamespace) {
    // This only replaces the material of an existing trim. If there is no pattern, which is always
    // the case with the default getters, nothing changes.
    String currentPattern = getArmorTrimPattern();
    if (materialNamespace == null || currentPattern == null) return this;
    return setArmorTrim(materialNamespace, currentPattern);
  }

  /**
   * Sets the material of the item's armor trim if it has one and it's editable.
   *
   * @param material the material value
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrimMaterial(ArmorTrimMaterial material) {
    if (material == null) return this;
    return setArmorTrimMaterial(material.getNamespace());
  }

  /**
   * Sets the pattern of the item's armor trim if it has one and it's editable.
   *
   * @param patternNamespace pattern namespace (example: "minecraft:vex")
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrimPattern(String patternNamespace) {
    // This mirrors setArmorTrimMaterial: it needs an existing trim material and otherwise does
    // nothing.
    String currentMaterial = getArmorTrimMaterial();
    if (patternNamespace == null || currentMaterial == null) return this;
    return setArmorTrim(currentMaterial, patternNamespace);
  }

  /**
   * Sets the pattern of the item's armor trim if it has one and it's editable.
   *
   * @param pattern the pattern value
   * @return the ItemBuilder instance
   */
  default ItemBuilder setArmorTrimPattern(ArmorTrimPattern pattern) {
    if (pattern == null) return this;
    return setArmorTrimPattern(pattern.getNamespace());
  }

  /***
   * Set skull owner to the currently editing item.
   *
   * @param value the owner value
   * @return the builder
   *
   */
  ItemBuilder setHeadOwner(String value);
  ItemBuilder setHeadOwner(OfflinePlayer player);
  ItemBuilder setInfinityDurability();
  ItemBuilder addItemFlag(ItemFlag itemFlag);
  ItemBuilder addItemFlags(ItemFlag... itemFlags);
  /**
   * A null or empty list, null entries and flags that resolve to null are all skipped, so this
   * never throws on missing flags.
   */
  default ItemBuilder addItemFlags(Collection<?> item) {
    if(item == null || item.isEmpty()) return this;
    for(Object flag : item) {
      if(flag == null) continue;
      ItemFlag itemFlag = flag instanceof XItemFlag ? ((XItemFlag) flag).get() : (ItemFlag) flag;
      if(itemFlag == null) continue;
      addItemFlag(itemFlag);
    }
    return this;
  }
  List<String> getLore();
  ItemBuilder addTag(String tag);

  /**
   * Sets a NBT tag in the item
   * @param key the NBT key
   * @param value the NBT value
   * @return the builder
   */
  ItemBuilder setNbtTag(String key, String value);

  /***
   * Reads a NBT tag from the item
   * @param key the NBT key
   * @return the NBT value
   */
  String getNbtTagString(String key);

  /***
   * Sets a NBT tag into the item.
   * @param key the NBT key
   * @param value the NBT value
   * @return The builder
   */
  ItemBuilder setNbtTag(String key, int value);
  int getNbtTagInt(String key);

  ItemBuilder setBookTitle(String title);
  ItemBuilder setBookAuthor(String author);
  ItemBuilder addBookPage(BaseComponent[] pages);

  /**
   * Sets the book pages
   *
   * @param pages the book pages. Each one is a set of components, a page.
   * @return The builder
   */
  default ItemBuilder setBookPages(BaseComponent[]... pages) {
    // Without an override the pages are ignored.
    return this;
  }

  /**
   * Returns the maximum size in a stack of this type of item
   * @return the maximum stack size of the built item
   */
  default int getMaxStackSize() {
    // This builds the item on every call, so it reflects the current material.
    return build().getMaxStackSize();
  }

  ItemStack build();


  /**
   * The effect is written into the stack returned by build(). It only sticks if build() returns
   * the builder's own stack; on a copy the change is lost. Items without PotionMeta are left
   * unchanged.
   */
  default ItemBuilder addPotionEffect(PotionEffect effect, boolean overwrite) {
    ItemStack item = build();
    if (item.hasItemMeta() && item.getItemMeta() instanceof PotionMeta) {
      PotionMeta meta = (PotionMeta) item.getItemMeta();
      meta.addCustomEffect(effect, overwrite);
      item.setItemMeta(meta);
    }
    return (this);
  }

  /**
   * This follows the same rule as addPotionEffect: it edits the built stack and skips non-potion
   * items.
   */
  default ItemBuilder removePotionEffect(PotionEffectType type) {
    ItemStack item = build();
    if (item.hasItemMeta() && item.getItemMeta() instanceof PotionMeta) {
      PotionMeta meta = (PotionMeta) item.getItemMeta();
      meta.removeCustomEffect(type);
      item.setItemMeta(meta);
    }
    return (this);
  }

  /**
   * This follows the same rule as addPotionEffect: it edits the built stack and skips non-potion
   * items.
   */
  default ItemBuilder setMainEffect(PotionEffectType type) {
    ItemStack item = build();
    if (item.hasItemMeta() && item.getItemMeta() instanceof PotionMeta) {
      PotionMeta meta = (PotionMeta) item.getItemMeta();
      meta.setMainEffect(type);
      item.setItemMeta(meta);
    }
    return (this);
  }
}
