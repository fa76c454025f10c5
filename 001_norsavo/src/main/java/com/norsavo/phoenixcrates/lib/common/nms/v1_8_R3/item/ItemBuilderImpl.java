package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.item;

import com.mojang.authlib.GameProfile;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_8_R3.NBTTagCompound;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemBuilderImpl implements ItemBuilder {

    private ItemStack is;

    public ItemBuilderImpl(ItemStack is) {
        // Works on a clone, so the caller's stack is never changed by this builder.
        this.is = is.clone();
    }

    public ItemBuilderImpl(Material material) {
        is = new ItemStack(material, 1);
    }

    /**
     * The damage value is fixed at 0; only the legacy data byte varies.
     */
    public ItemBuilderImpl(Material material, byte data) {
        is = new ItemStack(material, 1, (short) 0, data);
    }

    @Override
    public ItemBuilder setType(Material mat) {
        is.setType(mat);
        return this;
    }

    @Override
    public ItemBuilder setAmount(int amount) {
        is.setAmount(amount);
        return this;
    }

    @Override
    public ItemBuilder setPotionColor(Color color) {
        ItemMeta meta = is.getItemMeta();
        if (meta instanceof PotionMeta){
            throw new NotImplementedException();
        }
        is.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder addEnchant(Enchantment enchantment, int level) {
        // Unsafe enchanting skips the level cap and the check that the enchantment fits the item.
        is.addUnsafeEnchantment(enchantment, level);
        return this;
    }

    @Override
    public ItemBuilder removeEnchant(Enchantment enchantment) {
        is.removeEnchantment(enchantment);
        return this;
    }

    @Override
    public ItemBuilder setCustomModelData(int customModelData) {
        return this;
    }

    @Override
    public int getCustomModelData() {
        // Always 0, since the setter keeps no value.
        return 0;
    }

    @Override
    public int getMaxStackSize() {
        return is.getMaxStackSize();
    }

    @Override
    public ItemBuilder setDisplayName(String name) {
        // getItemMeta hands back a separate meta, so every edit below must be written back with
        // setItemMeta to take effect.
        ItemMeta meta = is.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);
            is.setItemMeta(meta);
        }

        return this;
    }

    @Override
    public String getDisplayName() {
        ItemMeta meta = is.getItemMeta();

        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        } else {
            // Without a custom name, falls back to a readable form of the material.
            return StringUtil.humanize(is.getType());
        }
    }

    @Override
    public ItemBuilder changeColorDisplayName(ChatColor color) {
        ItemMeta meta = is.getItemMeta();
        meta.setDisplayName(color + ChatColor.stripColor(meta.getDisplayName()));
        is.setItemMeta(meta);
        return this;
    }

    /**
     * Set the item's lore.
     *
     * @param lore - new lore.
     * @return {@link ItemBuilder}.
     */

    @Override
    public ItemBuilder setLore(List<String> lore) {
        try {
            ItemMeta meta = is.getItemMeta();

            if (meta != null) {
                meta.setLore(lore);
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Set the item's lore.
     *
     * @param line - new lore.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder setLore(String... line) {
        try {
            ItemMeta meta = is.getItemMeta();
            if (meta != null) {
                meta.setLore(Arrays.asList(line));
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Remove a line from the item's lore.
     *
     * @param line - Line to remove from the lore.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder removeLoreLine(String line) {
        try {
            ItemMeta meta = is.getItemMeta();
            if (meta == null) {
                return this;
            }
            List<String> lore = new ArrayList<>(meta.getLore());
            if (!lore.contains(line)) {
                return this;
            }
            // Only the first matching line is removed when the lore has duplicates.
            lore.remove(line);
            meta.setLore(lore);
            is.setItemMeta(meta);
            return this;
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Remove the last line of the lore of the item.
     *
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder removeLastLoreLine() {
        try {
            ItemMeta meta = this.is.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>(meta.getLore());
                lore.remove(lore.size() - 1);
                meta.setLore(lore);
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Remove a certain line from the lore of the item.
     *
     * @param index - Index of the line.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder removeLoreLine(int index) {
        try {
            ItemMeta meta = is.getItemMeta();
            if (meta == null) {
                return this;
            }
            List<String> lore = new ArrayList<>(meta.getLore());
            // An out-of-range index is ignored rather than thrown.
            if (index < 0 || index >= lore.size()) {
                return this;
            }
            lore.remove(index);
            meta.setLore(lore);
            is.setItemMeta(meta);
            return this;
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Add lines to the lore of the item.
     *
     * @param lines - Lines to add.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder addLoreLines(String ... lines) {
        for (String s : lines)
            addLoreLine(s);

        return this;
    }

    /**
     * Add a line to the lore of the item.
     *
     * @param line - Line to add.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder addLoreLine(String line) {
        try {
            List<String> lore;
            ItemMeta meta = is.getItemMeta();

            if (meta != null) {
                // An item with no lore yet starts from an empty list, so the line becomes line 0.
                lore = new ArrayList<>();

                if (meta.hasLore()) {
                    lore = new ArrayList<>(meta.getLore());
                }

                lore.add(line);
                meta.setLore(lore);
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }

        return this;
    }

    /**
     * Insert a line into the lore of the item at the given index.
     *
     * @param index - Index to insert at.
     * @param line - Line to add.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder addLoreLine(int index, String line) {
        try {
            List<String> lore;
            ItemMeta meta = is.getItemMeta();

            if (meta != null) {
                lore = new ArrayList<>();

                if (meta.hasLore()) {
                    lore = new ArrayList<>(meta.getLore());
                }

                // Inserts and shifts later lines down. The valid range is 0 to the lore size,
                // inclusive.
                lore.add(index, line);
                meta.setLore(lore);
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Replace the line at the given position in the lore of the item.
     *
     * @param line - New line.
     * @param pos - Position of the line to replace.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder addLoreLine(String line, int pos) {
        try {
            ItemMeta meta = is.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>(meta.getLore());
                // Replaces the existing line at pos instead of inserting. pos must already exist
                // in the lore.
                lore.set(pos, line);
                meta.setLore(lore);
                is.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    /**
     * Set the color (RGB) of a leather armor item.
     *
     * @param color - Color to set.
     * @return {@link ItemBuilder}.
     */

    @Override
    public ItemBuilder setLeatherColor(Color color) {
        // Items that are not leather armour are returned unchanged.
        if (!(is.getItemMeta() instanceof LeatherArmorMeta)) {
            return this;
        }
        LeatherArmorMeta meta = (LeatherArmorMeta) is.getItemMeta();
        meta.setColor(color);
        is.setItemMeta(meta);
        return this;
    }

    /**
     * Set the owner of a skullitem.
     *
     * @param owner - Name of the owner.
     * @return {@link ItemBuilder}.
     */
    @Override
    public ItemBuilder setHeadOwner(String owner) {
        if (!(is.getItemMeta() instanceof SkullMeta)) {
            return this;
        }
        SkullMeta meta = (SkullMeta) is.getItemMeta();
        meta.setOwner(owner);
        is.setItemMeta(meta);
        return this;
    }

    /**
     * Set the skull meta of a head item using an offline player.
     *
     * @param owner - owner of the skull
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder setHeadOwner(OfflinePlayer owner) {
        if (!(is.getItemMeta() instanceof SkullMeta)) {
            return this;
        }
        SkullMeta meta = (SkullMeta) is.getItemMeta();

        // Writes the OfflinePlayer's UUID and name straight into the meta's private "profile"
        // field, rather than resolving the owner by name.
        Field profileField = null;
        try {
            profileField = meta.getClass().getDeclaredField("profile");
        } catch (NoSuchFieldException | SecurityException ex) {
            ex.printStackTrace();
        }

        profileField.setAccessible(true);

        try {
            profileField.set(meta, new GameProfile(owner.getUniqueId(), owner.getName()));
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            ex.printStackTrace();
        }

        is.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setInfinityDurability() {
        // 32767 is Short.MAX_VALUE, the largest durability value a short can hold.
        is.setDurability((short) 32767);
        return this;
    }

    /**
     * Add an ItemFlag to the item.
     *
     * @param flag - {@link ItemFlag} to add.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder addItemFlag(ItemFlag flag) {
        // AIR carries no item meta, so flags cannot be stored on it.
        if (is.getType() == Material.AIR) {
            return this;
        }
        ItemMeta im = is.getItemMeta();
        im.addItemFlags(flag);
        is.setItemMeta(im);
        return this;
    }

    /**
     * Add an array of ItemFlags to the item.
     *
     * @param flags - Array of {@link ItemFlag}.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder addItemFlags(ItemFlag... flags) {
        if (is.getType() == Material.AIR)
            return this;

        ItemMeta im = is.getItemMeta();
        for (ItemFlag ie : flags) {
            im.addItemFlags(ie);
        }
        is.setItemMeta(im);
        return this;
    }

    @Override
    public List<String> getLore() {
        // Always returns a list, never null. An item without lore yields a new empty list.
        return is.hasItemMeta() && is.getItemMeta().getLore() != null ? is.getItemMeta().getLore() : new ArrayList<>();
    }

    /**
     * Add a tag to the item
     *
     * @param tag the tag to add
     * @return the ItemBuilder, for chaining
     */
    @Override
    public ItemBuilder addTag(String tag) {
        // The tag name is stored as its own value, so a marker tag can be checked with
        // getNbtTagString(tag) != null.
        return setNbtTag(tag, tag);
    }

    /**
     * Create a custom tag for an item
     *
     * @param tag   Name of the tag.
     * @param value Value of the tag.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder setNbtTag(String tag, String value) {
        // The NMS stack is a copy, so the tag is written to it and then "is" is replaced by a
        // fresh Bukkit copy. A stack returned by an earlier build() keeps its old tags.
        net.minecraft.server.v1_8_R3.ItemStack nmsIS = CraftItemStack.asNMSCopy(is);
        // When no NMS copy can be made, the item is left untouched.
        if (nmsIS == null) {
            return this;
        }
        NBTTagCompound compound = nmsIS.getTag();
        if (compound == null) {
            // An untagged item gets a new compound, so the first tag creates the item's NBT.
            compound = new NBTTagCompound();
        }
        compound.setString(tag, value);
        nmsIS.setTag(compound);
        is = CraftItemStack.asBukkitCopy(nmsIS);
        return this;
    }
    /**
     * Get the value of a custom tag.
     *
     * @param tag Name of the tag.
     * @return Value of the tag.
     */
    @Override
    public String getNbtTagString(String tag) {
        try {
            // If asNMSCopy yields null, the exception is caught below and null is returned.
            NBTTagCompound compound = CraftItemStack.asNMSCopy(is).getTag();
            if (compound == null) {
                return null;
            }
            if (!compound.hasKey(tag)) {
                return null;
            }
            return compound.getString(tag);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Create a custom tag for an item
     *
     * @param tag   Name of the tag.
     * @param value Value of the tag.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder setNbtTag(String tag, int value) {
        net.minecraft.server.v1_8_R3.ItemStack nmsIS = CraftItemStack.asNMSCopy(is);
        if (nmsIS == null) {
            return this;
        }
        NBTTagCompound compound = nmsIS.getTag();
        if (compound == null) {
            compound = new NBTTagCompound();
        }
        // Overwrites any existing value under the same key, whatever its type.
        compound.setInt(tag, value);
        nmsIS.setTag(compound);
        is = CraftItemStack.asBukkitCopy(nmsIS);
        return this;
    }

    @Override
    public int getNbtTagInt(String tag) {
        try {
            NBTTagCompound compound = CraftItemStack.asNMSCopy(is).getTag();
            if (compound == null) {
                // -1 means "no such tag". A stored -1 cannot be told apart from a missing tag.
                return -1;
            }
            if (!compound.hasKey(tag)) {
                return -1;
            }
            return compound.getInt(tag);
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Set a book title.
     *
     * @param title - the book title.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder setBookTitle(String title) {
        // Non-book items and AIR are returned unchanged.
        if (is.getType() == Material.AIR || is.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = is.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setTitle(title);
            is.setItemMeta(bookMeta);
        }
        return this;
    }

    /**
     * Set a book author.
     *
     * @param author - the book Author.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder setBookAuthor(String author) {
        if (is.getType() == Material.AIR || is.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = is.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setAuthor(author);
            is.setItemMeta(bookMeta);
        }
        return this;
    }

    /**
     * Add a page to the book
     *
     * @param content - content to add to the book.
     * @return {@link ItemBuilder}
     */
    @Override
    public ItemBuilder addBookPage(BaseComponent[] content) {
        if (is.getType() == Material.AIR || is.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = is.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            // Stored as legacy colour-coded text, so click and hover events in the components are
            // lost.
            bookMeta.addPage(TextComponent.toLegacyText(content));
            is.setItemMeta(bookMeta);
        }
        return this;
    }

    /**
     * @return item produced by builder.
     */
    @Override
    public ItemStack build() {
        // Returns the live stack, not a copy. Later builder calls change it, except the NBT
        // setters, which swap in a new stack.
        return is;
    }
}
