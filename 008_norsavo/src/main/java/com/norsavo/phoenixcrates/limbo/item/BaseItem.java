package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item built from createDefault with each non-null custom field applied on top. A null field keeps
 * whatever the base stack already has.
 */
@Getter
@Setter
@Accessors(chain = true)
@Adaptable(adapter = BaseItemAdapter.class)
public abstract class BaseItem extends Item implements Cloneable {

    // OVERRIDE META

    @Nullable
    protected String customName;

    @Nullable
    protected List<String> customLore;

    @Nullable
    protected Integer customModelData;

    @Nullable
    protected String itemModel;

    @Nullable
    protected Integer customAmount;

    @Nullable
    protected Map<Enchantment, Integer> customEnchants;

    @Nullable
    protected List<ItemFlag> customFlags;

    @Nullable
    protected NamespacedKey customTooltipStyle;

    @Nullable
    protected List<Pattern> customBannerPatterns;

    @Nullable
    protected ArmorTrimMaterial customTrimMaterial;

    @Nullable
    protected ArmorTrimPattern customTrimPattern;

    @Nullable
    protected List<PotionEffect> customPotionEffects;

    @Nullable
    protected Color customRgb;

    @Nullable
    protected Boolean customEnchantmentGlintOverride;

    // PRE-DEFINED ITEMS BUILDERS

    /**
     * Create a vanilla item with a name
     *
     * @param material    The material of the item
     * @param displayName The display name of the item
     * @return The created item
     */
    public static BaseItem vanilla(Material material, String displayName) {
        VanillaItem item = new VanillaItem(material);
        item.setCustomName(displayName);
        return item;
    }

    /**
     * Create a vanilla item with a name and lore
     *
     * @param material    The material of the item
     * @param displayName The display name of the item
     * @param lore        The lore of the item
     * @return The created item
     */
    public static BaseItem vanilla(Material material, String displayName, String... lore) {
        VanillaItem item = new VanillaItem(material);
        item.setCustomName(displayName);
        item.setCustomLore(Arrays.asList(lore));
        return item;
    }

    /**
     * Create a vanilla item
     *
     * @param material Material of the item
     * @return The created item
     */
    public static BaseItem from(Material material) {
        return new VanillaItem(material);
    }

    /**
     * Create a custom item from {@link ItemBuilder}
     *
     * @param builder The builder with the item
     * @return The created item
     */
    public static BaseItem from(ItemBuilder builder) {
        return from(builder.build());
    }

    /**
     * Create a custom item from {@link ItemStack}
     *
     * @param stack The item to create the custom item from
     * @return The created item
     */
    public static BaseItem from(ItemStack stack) {
        // A null stack yields null. Otherwise the stack is cloned, so later changes to the
        // caller's stack do not reach this item.
        if (stack == null)
            return null;
        return new CustomItem(stack.clone());
    }

    /**
     * Construct the final item to give/use
     *
     * @return the built item
     */
    @Override
    @NotNull
    public ItemStack build() {
        // createDefault may return null. DIRT stands in so build never returns null, matching
        // getType.
        RItemStack defaultItem = createDefault();
        if (defaultItem == null) {
            defaultItem = RItemStack.of(Material.DIRT);
        }
        RItemStack stack = override(defaultItem);
        return stack.bukkit();
    }

    protected RItemStack override(RItemStack stack) {
        if (customName != null) stack.displayName(Text.plain(customName));

        // Without custom lore, existing base lore is kept; an empty list is set only when the base
        // has none.
        if (customLore != null) stack.lore(Text.plain(customLore));
        else if (!stack.hasLore()) stack.lore(new ArrayList<>());

        if (customModelData != null) stack.modelData(customModelData);
        if (itemModel != null) stack.itemModel(itemModel);

        if (customAmount != null) stack.amount(customAmount);

        if (customEnchants != null)
            for (Map.Entry<Enchantment, Integer> entry : customEnchants.entrySet())
                stack.enchant(entry.getKey(), entry.getValue());

        if (customFlags != null) stack.flags(customFlags);
        if (customTooltipStyle != null) stack.tooltipStyle(customTooltipStyle);
        if (customEnchantmentGlintOverride != null) stack.enchantmentGlintOverride(customEnchantmentGlintOverride);

        // A trim is applied only when both material and pattern are set; either one alone is
        // ignored.
        if (customTrimMaterial != null && customTrimPattern != null)
            ItemBuilder.wrap(stack.bukkit()).setArmorTrim(customTrimMaterial, customTrimPattern);

        if (customBannerPatterns != null) {
            ItemBuilder builder = ItemBuilder.wrap(stack.bukkit());
            for (Pattern pattern : customBannerPatterns) {
                builder.addBannerPattern(pattern);
            }
        }

        if (customPotionEffects != null) {
            ItemBuilder builder = ItemBuilder.wrap(stack.bukkit());
            for (PotionEffect effect : customPotionEffects) {
                builder.addPotionEffect(effect, true);
            }
        }

        if (customRgb != null) ItemBuilder.wrap(stack.bukkit()).setColor(customRgb);

        return stack;
    }

    /**
     * Declared by hand so the setter returns BaseItem for chaining.
     */
    public BaseItem setCustomLore(@NotNull List<String> lore) {
        customLore = lore;
        return this;
    }

    /**
     * Arrays.asList gives a fixed-size list, so the stored lore cannot be added to or removed
     * from.
     */
    public BaseItem setCustomLore(String... lore) {
        customLore = Arrays.asList(lore);
        return this;
    }

    /**
     * Construct the base item to override and work with
     *
     * @return the base item
     */
    @Nullable
    protected abstract RItemStack createDefault();

    @Override
    @NotNull
    public abstract BaseItem clone();

    @Override
    public Material getType() {
        // Creates a fresh default stack on each call.
        final RItemStack stack = createDefault();
        return stack == null ? Material.DIRT : stack.bukkit().getType();
    }

    /**
     * Null clears the override; zero or negative becomes 1. For example, 0 stores 1 and 5 stores
     * 5.
     */
    public void setCustomAmount(Integer value) {
        customAmount = value == null ? null : (value <= 0 ? 1 : value);
    }

    /**
     * Never below 1, and 1 when unset. Use hasCustomAmount to tell unset from an explicit 1.
     */
    public int getCustomAmount() {
        return customAmount == null ? 1 : Math.max(customAmount, 1);
    }

    public boolean hasCustomAmount() {
        return customAmount != null;
    }

    @Override
    public String getDisplayName() {
        // Builds the full stack on every call, so the name reflects all overrides.
        ItemStack itemStack = this.build();
        return ItemBuilder.of(itemStack).getDisplayName();
    }

    @Override
    @NotNull
    public List<String> getLore() {
        ItemStack itemStack = this.build();
        return ItemBuilder.of(itemStack).getLore();
    }

    @Override
    public int getAmount() {
        // The custom amount when set, otherwise the default stack's amount.
        return build().getAmount();
    }
}
