// Stand-in for the Bukkit API: ItemStack (type, amount and meta; equality, similarity and serialization).
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.yaml.snakeyaml.Yaml;
import standin.server.inventory.ItemMetas;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type = Material.AIR;
    private int amount;
    private MaterialData data;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this(type, amount, damage, null);
    }

    @Deprecated
    public ItemStack(Material type, int amount, short damage, Byte data) {
        // A null type throws NullPointerException here, while Bukkit throws
        // IllegalArgumentException with the same message; the copy constructor, setType and
        // addEnchantment differ from Bukkit in the same way.
        Objects.requireNonNull(type, "Material cannot be null");
        this.type = type;
        this.amount = amount;
        if (damage != 0) {
            setDurability(damage);
        }
        if (data != null) {
            this.data = new MaterialData(type, data);
        }
    }

    public ItemStack(ItemStack stack) {
        Objects.requireNonNull(stack, "Cannot copy null stack");
        this.type = stack.getType();
        this.amount = stack.getAmount();
        this.data = stack.data == null ? null : stack.data.clone();
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        Objects.requireNonNull(type, "Material cannot be null");
        this.type = type;
        if (meta != null) {
            meta = ItemMetas.asMetaFor(meta, type);
        }
        if (data != null && data.getItemType() != type) {
            data = null;
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MaterialData getData() {
        if (data == null) {
            data = new MaterialData(type, (byte) getDurability());
        }
        return data;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    @Deprecated
    public short getDurability() {
        return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
    }

    @Deprecated
    public void setDurability(short durability) {
        ItemMeta current = getItemMeta();
        if (current instanceof Damageable) {
            ((Damageable) current).setDamage(durability);
            setItemMeta(current);
        }
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public boolean containsEnchantment(Enchantment ench) {
        return meta != null && meta.hasEnchant(ench);
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return meta == null ? 0 : meta.getEnchantLevel(ench);
    }

    public void addEnchantment(Enchantment ench, int level) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (level < ench.getStartLevel() || level > ench.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level
                    + ", bounds are " + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        }
        if (!ench.canEnchantItem(this)) {
            throw new IllegalArgumentException("Specified enchantment cannot be applied to this itemstack");
        }
        addUnsafeEnchantment(ench, level);
    }

    public void addEnchantments(Map<Enchantment, Integer> enchantments) {
        enchantments.forEach(this::addEnchantment);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta current = getItemMeta();
        if (current != null) {
            current.addEnchant(ench, level, true);
            setItemMeta(current);
        }
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        enchantments.forEach(this::addUnsafeEnchantment);
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level > 0) {
            ItemMeta current = getItemMeta();
            current.removeEnchant(ench);
            setItemMeta(current);
        }
        return level;
    }

    public void removeEnchantments() {
        if (meta != null) {
            ItemMeta current = getItemMeta();
            current.removeEnchantments();
            setItemMeta(current);
        }
    }

    public ItemMeta getItemMeta() {
        return meta == null ? ItemMetas.create(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !ItemMetas.isEmpty(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!ItemMetas.isApplicable(itemMeta, type)) {
            return false;
        }
        ItemMeta copy = ItemMetas.asMetaFor(itemMeta, type);
        meta = ItemMetas.isEmpty(copy) ? null : copy;
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && getDurability() == stack.getDurability()
                && hasItemMeta() == stack.hasItemMeta() && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack)) {
            return false;
        }
        ItemStack stack = (ItemStack) obj;
        return amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (getDurability() & 0xffff);
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.data = data == null ? null : data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) {
            text.append(", ").append(meta);
        }
        return text.append('}').toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // Always 1 in this stub, unlike Bukkit, which writes the server's data version under this
        // key.
        result.put("v", 1);
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", ItemMetas.serialize(meta));
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        // The "v" entry is ignored here, whereas Bukkit reads it to decide whether the type is
        // looked up as a legacy or a current material name.
        Material type = Material.getMaterial(String.valueOf(args.get("type")), true);
        if (type == null) {
            throw new IllegalArgumentException("Unknown material " + args.get("type"));
        }
        int amount = args.get("amount") instanceof Number ? ((Number) args.get("amount")).intValue() : 1;
        short damage = args.get("damage") instanceof Number ? ((Number) args.get("damage")).shortValue() : 0;
        ItemStack result = new ItemStack(type, amount, damage);
        Object raw = args.get("meta");
        if (raw instanceof ItemMeta) {
            result.setItemMeta((ItemMeta) raw);
        } else if (raw instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) raw;
            result.setItemMeta(ItemMetas.deserialize(map));
        }
        return result;
    }

    /** This server's byte form of the item: its serialized map as YAML text. */
    public byte[] serializeAsBytes() {
        return new Yaml().dump(ItemMetas.toPlain(serialize())).getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserializeBytes(byte[] bytes) {
        Object loaded = new Yaml().load(new String(bytes, StandardCharsets.UTF_8));
        if (!(loaded instanceof Map)) {
            throw new IllegalArgumentException("Not an item in this server's byte form");
        }
        return deserialize((Map<String, Object>) loaded);
    }
}
