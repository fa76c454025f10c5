// Stand-in server: the item meta every item has (name, lore, enchantments, flags, models, damage, persistent data).
package standin.server.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta, Damageable, Repairable {
    private String displayName;
    private String itemName;
    private String localizedName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;
    private NamespacedKey tooltipStyle;
    private NamespacedKey itemModel;
    private Boolean glintOverride;
    private boolean unbreakable;
    private int damage;
    private Integer maxDamage;
    private int repairCost;
    private StandInPersistentDataContainer persistentData = new StandInPersistentDataContainer();

    public StandInItemMeta() {
    }

    /** The name of this kind of meta, as written under "meta-type" when serialized. */
    public String getMetaType() {
        return "UNSPECIFIC";
    }

    /** Copies the parts every meta has from another meta (used when an item changes type). */
    public void copyCommonFrom(StandInItemMeta other) {
        displayName = other.displayName;
        itemName = other.itemName;
        localizedName = other.localizedName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        customModelData = other.customModelData;
        enchants = new LinkedHashMap<>(other.enchants);
        flags = other.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(other.flags);
        hideTooltip = other.hideTooltip;
        tooltipStyle = other.tooltipStyle;
        itemModel = other.itemModel;
        glintOverride = other.glintOverride;
        unbreakable = other.unbreakable;
        damage = other.damage;
        maxDamage = other.maxDamage;
        repairCost = other.repairCost;
        persistentData = other.persistentData.copy();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null && !itemName.isEmpty();
    }

    @Override
    public String getItemName() {
        return itemName == null ? "" : itemName;
    }

    @Override
    public void setItemName(String name) {
        itemName = name;
    }

    @Override
    public boolean hasLocalizedName() {
        return localizedName != null && !localizedName.isEmpty();
    }

    @Override
    public String getLocalizedName() {
        return localizedName == null ? "" : localizedName;
    }

    @Override
    public void setLocalizedName(String name) {
        localizedName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        Integer level = enchants.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // A null enchantment throws NullPointerException here, where Bukkit's server rejects it
        // with IllegalArgumentException.
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void removeEnchantments() {
        enchants.clear();
    }

    @Override
    public boolean hasConflictingEnchant(Enchantment ench) {
        for (Enchantment present : enchants.keySet()) {
            if (present.conflictsWith(ench)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public boolean hasTooltipStyle() {
        return tooltipStyle != null;
    }

    @Override
    public NamespacedKey getTooltipStyle() {
        return tooltipStyle;
    }

    @Override
    public void setTooltipStyle(NamespacedKey tooltipStyle) {
        this.tooltipStyle = tooltipStyle;
    }

    @Override
    public boolean hasItemModel() {
        return itemModel != null;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        if (glintOverride == null) {
            throw new IllegalStateException("We don't have enchantment_glint_override! Check hasEnchantmentGlintOverride first!");
        }
        return glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glintOverride = override;
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean hasMaxDamage() {
        return maxDamage != null;
    }

    @Override
    public int getMaxDamage() {
        if (maxDamage == null) {
            throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        }
        return maxDamage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public boolean hasRepairCost() {
        return repairCost > 0;
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public String getAsString() {
        // Gives the toString of the map from serialize, unlike Bukkit's server, which gives the
        // item's data as SNBT text.
        return ItemMetas.serialize(this).toString();
    }

    @Override
    public Spigot spigot() {
        StandInItemMeta self = this;
        return new Spigot() {
            @Override
            public void setUnbreakable(boolean value) {
                self.setUnbreakable(value);
            }

            @Override
            public boolean isUnbreakable() {
                return self.isUnbreakable();
            }
        };
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.copyCommonFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** Writes the common parts; subclasses add theirs after calling this. */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", getMetaType());
        putIf(map, "display-name", displayName);
        putIf(map, "item-name", itemName);
        putIf(map, "loc-name", localizedName);
        putIf(map, "lore", lore == null ? null : new ArrayList<>(lore));
        putIf(map, "custom-model-data", customModelData);
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((ench, level) -> levels.put(ench.getKey().toString(), level));
            map.put("enchants", levels);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            map.put("ItemFlags", names);
        }
        putIf(map, "hide-tooltip", hideTooltip ? Boolean.TRUE : null);
        putIf(map, "tooltip-style", tooltipStyle == null ? null : tooltipStyle.toString());
        putIf(map, "item-model", itemModel == null ? null : itemModel.toString());
        putIf(map, "enchantment-glint-override", glintOverride);
        putIf(map, "Unbreakable", unbreakable ? Boolean.TRUE : null);
        putIf(map, "Damage", damage != 0 ? damage : null);
        putIf(map, "max-damage", maxDamage);
        putIf(map, "repair-cost", repairCost != 0 ? repairCost : null);
        if (!persistentData.isEmpty()) {
            map.put("PublicBukkitValues", ItemMetas.writeContainer(persistentData));
        }
        return map;
    }

    /** Reads the common parts written by {@link #serialize()}. */
    @SuppressWarnings("unchecked")
    public void readCommon(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        itemName = (String) map.get("item-name");
        localizedName = (String) map.get("loc-name");
        if (map.get("lore") instanceof List) {
            List<String> lines = new ArrayList<>();
            for (Object line : (List<Object>) map.get("lore")) {
                lines.add(String.valueOf(line));
            }
            setLore(lines);
        }
        customModelData = map.get("custom-model-data") instanceof Number ? ((Number) map.get("custom-model-data")).intValue() : null;
        if (map.get("enchants") instanceof Map) {
            ((Map<String, Object>) map.get("enchants")).forEach((name, level) -> {
                Enchantment ench = name.contains(":") ? Enchantment.getByKey(NamespacedKey.fromString(name)) : Enchantment.getByName(name);
                if (ench != null && level instanceof Number) {
                    enchants.put(ench, ((Number) level).intValue());
                }
            });
        }
        if (map.get("ItemFlags") instanceof List) {
            for (Object name : (List<Object>) map.get("ItemFlags")) {
                try {
                    flags.add(ItemFlag.valueOf(String.valueOf(name)));
                } catch (IllegalArgumentException ignored) {
                    // a flag this server does not know is dropped, as Bukkit does
                }
            }
        }
        hideTooltip = Boolean.TRUE.equals(map.get("hide-tooltip"));
        tooltipStyle = map.get("tooltip-style") == null ? null : NamespacedKey.fromString(String.valueOf(map.get("tooltip-style")));
        itemModel = map.get("item-model") == null ? null : NamespacedKey.fromString(String.valueOf(map.get("item-model")));
        glintOverride = (Boolean) map.get("enchantment-glint-override");
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        damage = map.get("Damage") instanceof Number ? ((Number) map.get("Damage")).intValue() : 0;
        maxDamage = map.get("max-damage") instanceof Number ? ((Number) map.get("max-damage")).intValue() : null;
        repairCost = map.get("repair-cost") instanceof Number ? ((Number) map.get("repair-cost")).intValue() : 0;
        if (map.get("PublicBukkitValues") instanceof Map) {
            ItemMetas.readContainer((Map<String, Object>) map.get("PublicBukkitValues"), persistentData);
        }
    }

    /** Reads the parts only this kind of meta has; the base kind has none. */
    public void readSpecific(Map<String, Object> map) {
    }

    protected static void putIf(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Metas of different classes never match here. Bukkit's server compares the common parts
        // across meta kinds and lets a meta whose own parts are all unset equal a meta of another
        // kind.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandInItemMeta other = (StandInItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(itemName, other.itemName)
                && Objects.equals(localizedName, other.localizedName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && enchants.equals(other.enchants)
                && flags.equals(other.flags) && hideTooltip == other.hideTooltip
                && Objects.equals(tooltipStyle, other.tooltipStyle) && Objects.equals(itemModel, other.itemModel)
                && Objects.equals(glintOverride, other.glintOverride) && unbreakable == other.unbreakable
                && damage == other.damage && Objects.equals(maxDamage, other.maxDamage) && repairCost == other.repairCost
                && persistentData.equals(other.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, itemName, localizedName, lore, customModelData, enchants, flags, hideTooltip,
                tooltipStyle, itemModel, glintOverride, unbreakable, damage, maxDamage, repairCost, persistentData);
    }

    @Override
    public String toString() {
        return getMetaType() + "_META:" + serialize();
    }
}
