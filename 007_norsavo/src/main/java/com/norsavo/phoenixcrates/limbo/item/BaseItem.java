package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for items with customizable properties like name, lore, enchantments, flags, and more.
 * Extends {@link Item} and implements {@link Cloneable}.
 */
@Accessors(chain = true)
public abstract class BaseItem extends Item implements Cloneable {
    /**
     * Each custom field is null when unset; override() applies only non-null fields, so the stack
     * from createDefault() keeps its own value for the rest.
     */
    @Getter @Setter @Nullable protected String customName;
    @Getter @Nullable protected List<String> customLore;
    @Getter @Setter @Nullable protected Integer customModelData;
    @Getter @Setter @Nullable protected String itemModel;
    /**
     * This field has no Lombok accessors because the hand-written setter clamps values below 1 to
     * 1 and the getter reports 1 when unset.
     */
    @Nullable protected Integer customAmount;
    @Getter @Setter @Nullable protected Map<XEnchantment, Integer> customEnchants;
    @Getter @Setter @Nullable protected List<XItemFlag> customFlags;
    @Getter @Setter @Nullable protected NamespacedKey customTooltipStyle;
    @Getter @Setter @Nullable protected List<Pattern> customBannerPatterns;
    @Getter @Setter @Nullable protected ArmorTrimMaterial customTrimMaterial;
    @Getter @Setter @Nullable protected ArmorTrimPattern customTrimPattern;
    @Getter @Setter @Nullable protected List<PotionEffect> customPotionEffects;
    @Getter @Setter @Nullable protected Color customRgb;
    @Getter @Setter @Nullable protected Boolean customEnchantmentGlintOverride;

    /**
     * Creates a vanilla item with a custom display name.
     *
     * @param material The material of the item
     * @param displayName The display name of the item
     * @return A new BaseItem instance
     */
    public static BaseItem vanilla(XMaterial material, String displayName) {
        // A call with only a material and a name resolves to this overload rather than the varargs
        // one, so the lore stays unset.
        VanillaItem vanillaItem = new VanillaItem(material);

        vanillaItem.setCustomName(displayName);

        return vanillaItem;
    }

    /**
     * Creates a vanilla item with a custom display name and lore.
     *
     * @param material The material of the item
     * @param displayName The display name of the item
     * @param lore The lore lines of the item
     * @return A new BaseItem instance
     */
    public static BaseItem vanilla(XMaterial material, String displayName, String... lore) {
        VanillaItem vanillaItem = new VanillaItem(material);

        vanillaItem.setCustomName(displayName);
        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing lore
        // lines later throws UnsupportedOperationException.
        vanillaItem.setCustomLore(Arrays.asList(lore));

        return vanillaItem;
    }

    /**
     * Creates a vanilla item from a material.
     *
     * @param material The material of the item
     * @return A new BaseItem instance
     */
    public static BaseItem from(XMaterial material) {
        return new VanillaItem(material);
    }

    /**
     * Creates a custom item from an ItemBuilder.
     *
     * @param builder The ItemBuilder instance
     * @return A new BaseItem instance
     */
    public static BaseItem from(ItemBuilder builder) {
        return from(builder.build());
    }

    /**
     * Creates a custom item from an ItemStack.
     *
     * @param itemStack The ItemStack to convert
     * @return A new BaseItem instance
     */
    public static BaseItem from(ItemStack itemStack) {
        if (itemStack == null) {
            return null;
        }

        // The stack is cloned so that later edits to the caller's stack do not change this item.
        return new CustomItem(itemStack.clone());
    }

    /**
     * Builds the ItemStack with all custom properties applied.
     *
     * @return The customized ItemStack
     */
    @Override
    public @NotNull ItemStack build() {
        RItemStack platformItem = createDefault();

        // createDefault() may return null, for example when a stored reference no longer resolves.
        // DIRT stands in so build() never returns null, and getType() uses the same fallback.
        if (platformItem == null) {
            platformItem = RItemStack.of(XMaterial.DIRT);
        }

        return override(platformItem).bukkit();
    }

    /**
     * Outputs a RItemStack with custom properties applied.
     * @param platformItem The RItemStack to override
     * @return The overridden RItemStack
     */
    protected RItemStack override(RItemStack platformItem) {
        if (customName != null) {
            platformItem.displayName(Text.plain(customName));
        }

        if (customLore != null) {
            platformItem.lore(Text.plain(customLore));
        } else {
            // Without custom lore, an item that has no lore is given an empty lore list. Existing
            // lore from the base stack is kept as is.
            if (!platformItem.hasLore()) {
                platformItem.lore(new ArrayList<>());
            }
        }

        if (customModelData != null) {
            platformItem.modelData(customModelData);
        }

        if (itemModel != null) {
            platformItem.itemModel(itemModel);
        }

        if (customAmount != null) {
            platformItem.amount(customAmount);
        }

        // Enchantments are added on top of any the base stack already has; none are removed.
        if (customEnchants != null) {
            for (Map.Entry<XEnchantment, Integer> entry : customEnchants.entrySet()) {
                platformItem.enchant(entry.getKey(), entry.getValue());
            }
        }

        if (customFlags != null) {
            platformItem.flags(customFlags);
        }

        if (customTooltipStyle != null) {
            platformItem.tooltipStyle(customTooltipStyle);
        }

        if (customEnchantmentGlintOverride != null) {
            platformItem.enchantmentGlintOverride(customEnchantmentGlintOverride);
        }

        // A trim is applied only when both material and pattern are set; either one alone is
        // ignored.
        if (customTrimMaterial != null && customTrimPattern != null) {
            ItemBuilder.wrap(platformItem.bukkit()).setArmorTrim(customTrimMaterial, customTrimPattern);
        }

        // Banner patterns and potion effects are appended to whatever the base stack already
        // carries.
        if (customBannerPatterns != null) {
            ItemBuilder builder = ItemBuilder.wrap(platformItem.bukkit());
            for (Pattern pattern : customBannerPatterns) {
                builder.addBannerPattern(pattern);
            }
        }

        if (customPotionEffects != null) {
            ItemBuilder builder = ItemBuilder.wrap(platformItem.bukkit());
            for (PotionEffect effect : customPotionEffects) {
                builder.addPotionEffect(effect, true);
            }
        }

        if (customRgb != null) {
            ItemBuilder.wrap(platformItem.bukkit()).setColor(customRgb);
        }

        return platformItem;
    }

    /**
     * Sets the custom lore of the item.
     *
     * @param lore The new lore
     * @return The modified BaseItem
     */
    public BaseItem setCustomLore(@NotNull List<String> lore) {
        // The list is stored as given, not copied, so later changes to it show up in the next
        // build().
        this.customLore = lore;
        return this;
    }

    /**
     * Sets the custom lore of the item.
     *
     * @param lore The new lore lines
     * @return The modified BaseItem
     */
    public BaseItem setCustomLore(String... lore) {
        this.customLore = Arrays.asList(lore);
        return this;
    }

    @Nullable
    protected abstract RItemStack createDefault();

    /**
     * Creates a clone of this item.
     *
     * @return A cloned BaseItem
     */
    @Override
    public abstract @NotNull BaseItem clone();

    /**
     * Gets the type of the item.
     *
     * @return The material type
     */
    @Override
    public Material getType() {
        RItemStack platformItemStack = createDefault();

        // This must match build(), where an unresolved default also reports DIRT.
        return platformItemStack == null ? Material.DIRT : platformItemStack.bukkit().getType();
    }

    /**
     * Sets the custom amount of the item.
     *
     * @param value The new amount, or null to remove
     */
    public void setCustomAmount(Integer value) {
        // Zero or negative amounts are stored as 1, so -3 becomes 1. Null clears the override, and
        // the base stack's amount is then kept.
        this.customAmount = value == null ? null : (value <= 0 ? 1 : value);
    }

    /**
     * Gets the custom amount of the item.
     *
     * @return The amount, defaulting to 1 if not set
     */
    public int getCustomAmount() {
        // Math.max guards values written to the field directly by subclasses, which bypass the
        // setter.
        return customAmount == null ? 1 : Math.max(customAmount, 1);
    }

    /**
     * Gets the display name of the item.
     *
     * @return The display name
     */
    @Override
    public String getDisplayName() {
        // A full stack is built on every call, so each read repeats createDefault() and all
        // overrides.
        ItemStack itemStack = build();

        return ItemBuilder.of(itemStack).getDisplayName();
    }

    /**
     * Gets the lore of the item.
     *
     * @return The lore lines
     */
    @Override
    public @NotNull List<String> getLore() {
        ItemStack itemStack = build();

        return ItemBuilder.of(itemStack).getLore();
    }

    /**
     * Gets the amount of the item.
     *
     * @return The amount
     */
    @Override
    public int getAmount() {
        return build().getAmount();
    }
}
