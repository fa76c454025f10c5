/*
 * A fluent builder that holds one Bukkit ItemStack and edits it in place, with every setter
 * returning this so calls can be chained. Meta setters follow one pattern: read the item's meta,
 * change it, and write it back with setItemMeta, because changes to the meta reach the item only
 * through that call. The NBT methods instead convert the stack to a server-side copy through
 * CraftItemStack, edit its tag compound, and replace the held stack with a new Bukkit copy. build
 * hands back the held stack itself, so later calls on the builder keep changing it, except after
 * an NBT setter has swapped it out.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.item;

import com.mojang.authlib.GameProfile;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_10_R1.NBTTagCompound;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemBuilderImpl implements ItemBuilder {

    /**
     * Not final because the NBT setters replace it with a freshly converted stack.
     */
    private ItemStack item;

    public ItemBuilderImpl(ItemStack item) {
        // Cloned so that building never alters the caller's stack.
        this.item = item.clone();
    }

    public ItemBuilderImpl(Material material) {
        this.item = new ItemStack(material, 1);
    }

    public ItemBuilderImpl(Material material, byte data) {
        // Creates one item with durability 0 and the given legacy data byte.
        this.item = new ItemStack(material, 1, (short) 0, data);
    }

    @Override
    public ItemBuilder setType(Material material) {
        this.item.setType(material);
        return this;
    }

    @Override
    public ItemBuilder setAmount(int amount) {
        item.setAmount(amount);
        return this;
    }

    @Override
    public ItemBuilder setPotionColor(Color color) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof PotionMeta) {
        }
        item.setItemMeta(meta);

        return this;
    }

    @Override
    public ItemBuilder addEnchant(Enchantment enchantment, int level) {
        // The unsafe variant skips Bukkit's level and item-type checks, so levels above the normal
        // maximum are accepted.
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
        return this;
    }

    @Override
    public int getCustomModelData() {
        return 0;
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
        // Items without a custom name fall back to a humanized form of the material type.
        return StringUtil.humanize(item.getType());
    }

    @Override
    public ItemBuilder changeColorDisplayName(ChatColor color) {
        ItemMeta meta = item.getItemMeta();
        // Existing color codes are stripped before the new color is prefixed, so "§aSword" with
        // RED becomes "§cSword".
        meta.setDisplayName(color + ChatColor.stripColor(meta.getDisplayName()));
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setLore(List<String> lore) {
        // An IllegalArgumentException from the meta is swallowed, and the builder returns with the
        // item unchanged.
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    @Override
    public ItemBuilder setLore(String... lore) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setLore(Arrays.asList(lore));
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    @Override
    public ItemBuilder removeLoreLine(String line) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta == null)
                return this;
            // The lore is copied into a mutable list before editing; the line is then removed only
            // if present.
            List<String> lore = new ArrayList<>(meta.getLore());
            if (!lore.contains(line))
                return this;
            // List.remove(Object) drops only the first equal line, so duplicates after it remain.
            lore.remove(line);
            meta.setLore(lore);
            item.setItemMeta(meta);
        } catch (IllegalArgumentException e) {
            return this;
        }
        return this;
    }

    @Override
    public ItemBuilder removeLastLoreLine() {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>(meta.getLore());
                // Removes the final element, so ["a","b"] becomes ["a"].
                lore.remove(lore.size() - 1);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    @Override
    public ItemBuilder removeLoreLine(int index) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta == null)
                return this;
            List<String> lore = new ArrayList<>(meta.getLore());
            // An out-of-range index leaves the lore untouched; for example, index 2 on two-line
            // lore does nothing.
            if (index < 0 || index >= lore.size())
                return this;
            lore.remove(index);
            meta.setLore(lore);
            item.setItemMeta(meta);
        } catch (IllegalArgumentException e) {
            return this;
        }
        return this;
    }

    @Override
    public ItemBuilder addLoreLines(String... lines) {
        // Each line is appended in order through addLoreLine, which does a separate meta read and
        // write for every line.
        for (String s : lines)
            addLoreLine(s);
        return this;
    }

    @Override
    public ItemBuilder addLoreLine(String line) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                // An item without lore starts from an empty list, so the first call produces a
                // single-line lore.
                if (meta.hasLore()) {
                    lore = new ArrayList<>(meta.getLore());
                }
                lore.add(line);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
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
                // Inserts and shifts later lines down, so index 1 in ["a","b"] gives ["a", line,
                // "b"]; the index must lie between 0 and the lore size.
                lore.add(index, line);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    @Override
    public ItemBuilder addLoreLine(String line, int pos) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>(meta.getLore());
                // Overwrites the line at pos rather than inserting, so pos must be an existing
                // index.
                lore.set(pos, line);
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return this;
    }

    @Override
    public ItemBuilder setLeatherColor(Color color) {
        // Items whose meta is not leather armor meta are returned untouched.
        if (!(item.getItemMeta() instanceof LeatherArmorMeta))
            return this;
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        meta.setColor(color);
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setHeadOwner(String owner) {
        // Only skull items are changed; any other type is ignored.
        if (!(item.getItemMeta() instanceof SkullMeta))
            return this;
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwner(owner);
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setHeadOwner(OfflinePlayer owner) {
        if (!(item.getItemMeta() instanceof SkullMeta))
            return this;
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        Field profileField = null;
        try {
            // The skull meta's declared "profile" field is set by reflection to a GameProfile
            // built from the player's UUID and name.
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
        item.setItemMeta(meta);
        return this;
    }

    @Override
    public ItemBuilder setInfinityDurability() {
        // Durability is set to Short.MAX_VALUE, 32767.
        item.setDurability(Short.MAX_VALUE);
        return this;
    }

    @Override
    public ItemBuilder addItemFlag(ItemFlag flag) {
        // AIR is skipped before the meta is read, since it has no item meta to add flags to.
        if (item.getType() == Material.AIR)
            return this;
        ItemMeta im = item.getItemMeta();
        im.addItemFlags(flag);
        item.setItemMeta(im);
        return this;
    }

    @Override
    public ItemBuilder addItemFlags(ItemFlag... flags) {
        if (item.getType() == Material.AIR)
            return this;
        ItemMeta im = item.getItemMeta();
        for (ItemFlag flag : flags)
            im.addItemFlags(flag);
        item.setItemMeta(im);
        return this;
    }

    @Override
    public List<String> getLore() {
        // Returns an empty new list when there is no meta or no lore, so callers never receive
        // null.
        return item.hasItemMeta() && item.getItemMeta().getLore() != null ? item.getItemMeta().getLore() : new ArrayList<>();
    }

    @Override
    public ItemBuilder addTag(String tag) {
        // The tag name is stored as both the key and the string value.
        return setNbtTag(tag, tag);
    }

    @Override
    public ItemBuilder setNbtTag(String tag, String value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsIS = CraftItemStack.asNMSCopy(this.item);
        // If the conversion yields no server-side stack, nothing is written.
        if (nmsIS == null)
            return this;
        NBTTagCompound com1 = nmsIS.getTag();
        // A stack without a tag compound gets a new one, so the first tag written creates it.
        if (com1 == null)
            com1 = new NBTTagCompound();
        com1.setString(tag, value);
        nmsIS.setTag(com1);
        // The held stack is replaced by a new copy, so a stack returned earlier by build does not
        // see this tag.
        item = CraftItemStack.asBukkitCopy(nmsIS);
        return this;
    }

    @Override
    public String getNbtTagString(String tag) {
        try {
            // A missing compound, a missing key, or any exception during conversion all give null.
            NBTTagCompound com1 = CraftItemStack.asNMSCopy(this.item).getTag();
            if (com1 == null || !com1.hasKey(tag))
                return null;
            else
                return com1.getString(tag);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public ItemBuilder setNbtTag(String tag, int value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsIS = CraftItemStack.asNMSCopy(this.item);
        if (nmsIS == null)
            return this;
        NBTTagCompound com1 = nmsIS.getTag();
        if (com1 == null)
            com1 = new NBTTagCompound();
        com1.setInt(tag, value);
        nmsIS.setTag(com1);
        item = CraftItemStack.asBukkitCopy(nmsIS);
        return this;
    }

    @Override
    public int getNbtTagInt(String tag) {
        try {
            NBTTagCompound com1 = CraftItemStack.asNMSCopy(this.item).getTag();
            // -1 marks a missing tag or a failure, so a stored value of -1 looks the same as an
            // absent one.
            if (com1 == null || !com1.hasKey(tag))
                return -1;
            else
                return com1.getInt(tag);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public ItemBuilder setBookTitle(String title) {
        // Without existing meta the call does nothing; only book meta gets the title.
        if (!this.item.hasItemMeta() || this.item.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = this.item.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setTitle(title);
            this.item.setItemMeta(bookMeta);
        }
        return this;
    }

    @Override
    public ItemBuilder setBookAuthor(String author) {
        // As with the title, only items that already carry book meta get the author.
        if (!this.item.hasItemMeta() || this.item.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = this.item.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            bookMeta.setAuthor(author);
            this.item.setItemMeta(bookMeta);
        }
        return this;
    }

    @Override
    public ItemBuilder addBookPage(BaseComponent[] content) {
        if (!this.item.hasItemMeta() || this.item.getItemMeta() == null) {
            return this;
        }
        ItemMeta meta = this.item.getItemMeta();
        if (meta instanceof BookMeta) {
            BookMeta bookMeta = (BookMeta) meta;
            // The components are flattened to legacy text with color codes and added as one new
            // page.
            bookMeta.addPage(TextComponent.toLegacyText(content));
            this.item.setItemMeta(bookMeta);
        }
        return this;
    }

    @Override
    public ItemStack build() {
        // Returns the held stack itself rather than a copy.
        return this.item;
    }
}
