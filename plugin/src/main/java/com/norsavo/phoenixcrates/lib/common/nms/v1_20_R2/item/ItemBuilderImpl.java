/*
 * Each setter works on the stack in item and returns the same builder so calls chain, while
 * getters return values. Meta-based setters fetch a fresh meta and return early when it is null or
 * of the wrong subtype; otherwise they change it and write it back. Type, amount, enchantments and
 * durability go straight to the stack. Lore edits copy the current lore into a new list, and when
 * an IllegalArgumentException is thrown they return the builder unchanged. Every tag name goes
 * through nbtKey, so setters and getters agree on the key, and getters return null or -1 when a
 * tag is missing.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.item;

import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Fluent wrapper around one ItemStack, on the pattern of v1_13_R2. Setters take the meta, change it
 * and write it back, because a fetched meta is a copy that the item ignores until setItemMeta. NBT
 * tags are kept in the item's persistent data, which 1.14 and newer offer.
 */
public class ItemBuilderImpl implements ItemBuilder {

    /**
     * The one stack every method reads and writes; only the constructors assign it.
     */
    private ItemStack item;

    public ItemBuilderImpl(ItemStack item) {
        // Not cloned: ItemBuilder.of passes a clone, ItemBuilder.wrap the caller's own stack.
        this.item = item;
    }

    public ItemBuilderImpl(Material material) {
        // A new stack holds a single item of the given material.
        this.item = new ItemStack(material, 1);
    }

    public ItemBuilderImpl(Material material, byte data) {
        // The data byte has no meaning since 1.13.
        this.item = new ItemStack(material, 1);
    }

    @Override
    public ItemBuilder setType(Material material) {
        item.setType(material);
        return this;
    }

    @Override
    public ItemBuilder setAmount(int amount) {
        // The amount is passed through unchecked; nothing here clamps it against getMaxStackSize.
        item.setAmount(amount);
        return this;
    }

    @Override
    public ItemBuilder setPotionColor(Color color) {

        ItemMeta meta = item.getItemMeta();

        // Any other meta type is written back unchanged, so the item stays as it was.
        if (meta instanceof PotionMeta) {
            ((PotionMeta) meta).setColor(color);
        }

        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder addEnchant(Enchantment enchantment, int level) {
        // The unsafe variant accepts any level on any item, so a level above the enchantment's
        // normal maximum is kept as given.
        item.addUnsafeEnchantment(enchantment, level);
        return this;
    }

    @Override
    public ItemBuilder removeEnchant(Enchantment enchantment) {
        item.removeEnchantment(enchantment);
        return this;
    }

    @Override
    public ItemBuilder setCustomModelData(int customModelData) {
        ItemMeta meta = item.getItemMeta();

        // 0 clears the custom model data.
        if (meta != null) {
            meta.setCustomModelData(customModelData == 0 ? null : customModelData);
            item.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public int getCustomModelData() {
        ItemMeta meta = item.getItemMeta();
        // Returns 0 when there is no meta or no custom model data, the same value that
        // setCustomModelData treats as clearing it.
        return meta != null && meta.hasCustomModelData() ? meta.getCustomModelData() : 0;
    }

    @Override
    public int getMaxStackSize() {
        return item.getMaxStackSize();
    }

    @Override
    public ItemBuilder setDisplayName(String name) {

        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }

        return this;
    }

    @Override
    public String getDisplayName() {

        ItemMeta meta = item.getItemMeta();

        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }

        // Without a custom name, the result comes from the material through StringUtil.humanize
        // rather than from the meta.
        return StringUtil.humanize(item.getType());
    }

    @Override
    public ItemBuilder changeColorDisplayName(ChatColor color) {
        ItemMeta meta = item.getItemMeta();
        // Existing colour and format codes are stripped and the new colour is put in front, so a
        // bold green name reading Gold becomes plain Gold in red.
        meta.setDisplayName(color + ChatColor.stripColor(meta.getDisplayName()));
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setLore(List<String> lore) {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {
                // Replaces the whole lore with the given lines.
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder setLore(String... lore) {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {
                // Arrays.asList wraps the varargs array, so a call with no arguments sets an empty
                // lore.
                meta.setLore(Arrays.asList(lore));
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder removeLoreLine(String line) {
        try {

            ItemMeta meta = item.getItemMeta();
            if (meta == null) return this;

            // Works on its own ArrayList copy of the lore, which is then written back as a whole.
            List<String> lore = new ArrayList<>(meta.getLore());

            if (lore.contains(line)) {
                // Only the first line equal to the given text is removed; later copies of a
                // repeated line stay.
                lore.remove(line);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            return this;
        } catch (IllegalArgumentException ex) { return this; }
    }

    @Override
    public ItemBuilder removeLastLoreLine() {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {
                List<String> lore = new ArrayList<>(meta.getLore());
                // Drops the line at size minus one, so for lore of three lines index 2 is removed.
                lore.remove(lore.size() - 1);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder removeLoreLine(int index) {
        try {

            ItemMeta meta = item.getItemMeta();
            if (meta == null) return this;

            List<String> lore = new ArrayList<>(meta.getLore());

            // An index outside 0 to size minus one leaves lore and item untouched; with three
            // lines, index 3 does nothing.
            if (index >= 0 && index < lore.size()) {
                lore.remove(index);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            return this;
        } catch (IllegalArgumentException ex) { return this; }
    }

    @Override
    public ItemBuilder addLoreLines(String... lines) {

        for (String s : lines) {
            // Each line goes through a full fetch, edit and write of the meta, so lines are
            // appended in the order given.
            addLoreLine(s);
        }

        return this;
    }

    @Override
    public ItemBuilder addLoreLine(String line) {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {

                // Starts empty so that an item without lore gets this line as its first one.
                List<String> lore = new ArrayList<>();

                if (meta.hasLore()) {
                    lore = new ArrayList<>(meta.getLore());
                }

                lore.add(line);

                meta.setLore(lore);
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder addLoreLine(int index, String line) {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {

                List<String> lore = new ArrayList<>();

                if (meta.hasLore()) {
                    lore = new ArrayList<>(meta.getLore());
                }

                // Inserts before the line now at index and shifts later lines down; index may
                // equal the lore size to append, and any index outside 0 to size throws
                // IndexOutOfBoundsException out of this method.
                lore.add(index, line);

                meta.setLore(lore);
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder addLoreLine(String line, int pos) {
        try {

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {

                List<String> lore = new ArrayList<>(meta.getLore());

                // Overwrites the line at pos instead of inserting, so the lore keeps its length;
                // for lore a, b, c and pos 1 the result is a, line, c.
                lore.set(pos, line);

                meta.setLore(lore);
                item.setItemMeta(meta);
            }

        } catch (IllegalArgumentException ignored) {}
        return this;
    }

    @Override
    public ItemBuilder setLeatherColor(Color color) {

        // The instanceof test uses its own fetched copy; the copy fetched next is the one edited
        // and written back.
        if (!(item.getItemMeta() instanceof LeatherArmorMeta)) return this;

        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        meta.setColor(color);

        item.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemBuilder setHeadOwner(String owner) {

        // Items whose meta is not skull meta are returned unchanged; here the owner is given by
        // name.
        if (!(item.getItemMeta() instanceof SkullMeta)) return this;

        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwner(owner);

        item.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemBuilder setHeadOwner(OfflinePlayer owner) {

        // Same check as the name variant, with the owner given as an OfflinePlayer.
        if (!(item.getItemMeta() instanceof SkullMeta)) return this;

        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(owner);

        item.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemBuilder setInfinityDurability() {
        // Writes the largest short, 32767, through the legacy durability setter.
        item.setDurability(Short.MAX_VALUE);
        return this;
    }

    @Override
    public ItemBuilder addItemFlag(ItemFlag flag) {

        // Only air is checked here; for any other type the fetched meta is used directly.
        if (item.getType() == Material.AIR) return this;

        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(flag);
        item.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemBuilder addItemFlags(ItemFlag... flags) {

        if (item.getType() == Material.AIR) return this;

        ItemMeta meta = item.getItemMeta();

        // All flags go onto one meta copy, so the item is written only once.
        for (ItemFlag flag : flags) {
            meta.addItemFlags(flag);
        }

        item.setItemMeta(meta);

        return this;
    }

    @Override
    public List<String> getLore() {
        // Returns a new empty list when there is no meta or no lore; otherwise it returns the lore
        // of a fresh meta copy, so editing the result does not change the item.
        return item.hasItemMeta() && item.getItemMeta().getLore() != null ? item.getItemMeta().getLore() : new ArrayList<>();
    }

    @Override
    public ItemBuilder addTag(String tag) {
        // Stores the tag name as its own string value, so addTag of crate makes getNbtTagString of
        // crate return crate.
        return setNbtTag(tag, tag);
    }

    @Override
    public ItemBuilder setNbtTag(String tag, String value) {
        ItemMeta meta = item.getItemMeta();
        // Air carries no meta, so it takes no tags.
        if (meta == null) return this;

        // Stored as STRING, so reading the same tag through getNbtTagInt gives -1.
        meta.getPersistentDataContainer().set(nbtKey(tag), PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public String getNbtTagString(String tag) {
        try {
            // Returns null when the key is absent or has another type, or when reading fails.
            PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
            return data.get(nbtKey(tag), PersistentDataType.STRING);
        } catch (Exception e) { return null; }
    }

    @Override
    public ItemBuilder setNbtTag(String tag, int value) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;

        // Stored as INTEGER, so getNbtTagString on the same tag gives null.
        meta.getPersistentDataContainer().set(nbtKey(tag), PersistentDataType.INTEGER, value);
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public int getNbtTagInt(String tag) {
        try {
            Integer value = item.getItemMeta().getPersistentDataContainer().get(nbtKey(tag), PersistentDataType.INTEGER);

            // -1 stands for a missing tag, so a stored -1 cannot be told apart from no tag.
            return value == null ? -1 : value;
        } catch (Exception e) { return -1; }
    }

    /**
     * The persistent data key of a tag: "namespace:key" as written, other tags in the namespace
     * "nbt"; keys are lower case there.
     */
    private static NamespacedKey nbtKey(String tag) {
        // The root locale keeps lower-casing the same on every system; Phoenix:Reward becomes
        // namespace phoenix with key reward, and Reward alone becomes nbt:reward.
        String key = tag.toLowerCase(Locale.ROOT);
        // Only the first colon splits; any later colon stays in the key part.
        int colon = key.indexOf(':');
        return colon < 0 ? new NamespacedKey("nbt", key) : new NamespacedKey(key.substring(0, colon), key.substring(colon + 1));
    }

    @Override
    public ItemBuilder setBookTitle(String title) {

        // Items with no stored meta yet are returned unchanged, as is any meta that is not book
        // meta.
        if (!item.hasItemMeta() || item.getItemMeta() == null)
            return this;

        ItemMeta meta = item.getItemMeta();

        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setTitle(title);
            item.setItemMeta(bookMeta);
        }

        return this;
    }

    @Override
    public ItemBuilder setBookAuthor(String author) {

        if (!item.hasItemMeta() || item.getItemMeta() == null)
            return this;

        ItemMeta meta = item.getItemMeta();

        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setAuthor(author);
            item.setItemMeta(bookMeta);
        }

        return this;
    }

    @Override
    public ItemBuilder addBookPage(BaseComponent[] content) {

        if (!item.hasItemMeta() || item.getItemMeta() == null)
            return this;

        ItemMeta meta = item.getItemMeta();

        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            // The page goes after any existing pages, built from chat components through the
            // Spigot API.
            bookMeta.spigot().addPage(content);
            item.setItemMeta(bookMeta);
        }

        return this;
    }

    @Override
    public ItemStack build() {
        // Returns the held stack itself, not a copy. Later setters change it in place.
        return item;
    }
}
