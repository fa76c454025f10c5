package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Fluent description of one menu item: the slots it occupies, how it looks and an optional click
 * handler. Name and lore are kept apart from the builder and applied when the item is built.
 */
public class VirtualItem {

    /**
     * Marker for "no slot". New items start with it, and withSlots falls back to it on an empty
     * array.
     */
    public static final int UNDEFINED = -1;

    private int[] slots = new int[]{UNDEFINED};
    /**
     * Defaults make an unconfigured item visible as a named barrier.
     */
    private ItemBuilder itemBuilder = ItemBuilder.of(XMaterial.BARRIER);
    private String displayName = "&cNot defined";
    private List<String> lore = new ArrayList<>();
    private Consumer<ClickViewContext> clickConsumer;

    public static VirtualItem air() {
        return new VirtualItem().withItem(new ItemStack(Material.AIR));
    }

    /**
     * Form usable as a render-time supplier (e.g. a list's empty-slot filler).
     */
    public static VirtualItem air(RenderViewContext context) {
        return air();
    }

    public static VirtualItem from(Material material) {
        return new VirtualItem().withItem(new ItemStack(material));
    }

    public static VirtualItem from(XMaterial material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(ComplexMaterial material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(ItemStack item) {
        return new VirtualItem().withItem(item);
    }

    public VirtualItem withSlot(int slot) {
        this.slots = new int[]{slot};
        return this;
    }

    /**
     * Grid form: x is the column (1-9), y the row (1-6).
     */
    public VirtualItem withSlot(int x, int y) {
        this.slots = new int[]{InventoryUtil.getPositionRaw(x, y)};
        return this;
    }

    public VirtualItem withSlots(int[] slots) {
        this.slots = slots.length == 0 ? new int[]{UNDEFINED} : slots.clone();
        return this;
    }

    public VirtualItem withSlots(SlotCompound compound) {
        return withSlots(compound.asArray());
    }

    public VirtualItem withItem(ComplexMaterial material) {
        return withItem(material.parseItem());
    }

    public VirtualItem withItem(XMaterial material) {
        return withItem(material.parseItem());
    }

    public VirtualItem withItem(Material material) {
        return withItem(new ItemStack(material));
    }

    public VirtualItem withItem(RItemStack item) {
        return withItem(item.bukkit());
    }

    public VirtualItem withItem(ItemBuilder builder) {
        this.itemBuilder = builder;
        this.displayName = builder.getDisplayName();
        this.lore = builder.getLore();
        return this;
    }

    /**
     * Name and lore are kept only if the stack's meta has them; otherwise the item keeps whatever
     * the stack shows.
     */
    public VirtualItem withItem(ItemStack item) {
        this.itemBuilder = ItemBuilder.of(item);
        boolean meta = item.hasItemMeta();
        this.displayName = meta && item.getItemMeta().hasDisplayName() ? itemBuilder.getDisplayName() : null;
        this.lore = meta && item.getItemMeta().hasLore() ? itemBuilder.getLore() : null;
        return this;
    }

    /**
     * Adds a hidden enchantment only when the item has none, so existing enchantments show as they
     * are.
     */
    public VirtualItem withGlow() {
        if (getItem().getEnchantments().isEmpty()) {
            itemBuilder.addEnchant(Enchantment.DURABILITY, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    public VirtualItem withGlow(boolean glow) {
        return glow ? withGlow() : this;
    }

    public VirtualItem withCustomModelData(int customModelData) {
        itemBuilder.setCustomModelData(customModelData);
        return this;
    }

    /**
     * A null or blank model leaves the item as it is.
     */
    public VirtualItem withItemModel(String itemModel) {
        if (itemModel != null && !itemModel.isBlank()) itemBuilder.setItemModel(itemModel);
        return this;
    }

    /**
     * Colour codes are translated here; null keeps the item's own name.
     */
    public VirtualItem withDisplayName(String name) {
        this.displayName = name == null ? null : Utilities.getNMSFactory().translateColorCodes(name);
        return this;
    }

    public VirtualItem withLore(String... description) {
        this.lore = description == null ? null : Utilities.getNMSFactory().translateColorCodes(Lists.newArrayList(description));
        return this;
    }

    public VirtualItem withLore(List<String> description) {
        this.lore = description == null ? null : Utilities.getNMSFactory().translateColorCodes(Lists.newArrayList(description));
        return this;
    }

    public VirtualItem withFlag(ItemFlag... flags) {
        itemBuilder.addItemFlags(flags);
        return this;
    }

    public VirtualItem withFlag(Collection<ItemFlag> flags) {
        return withFlag(flags.toArray(new ItemFlag[0]));
    }

    public VirtualItem withAmount(int amount) {
        itemBuilder.setAmount(amount);
        return this;
    }

    public VirtualItem withNbtTag(String tag, int value) {
        itemBuilder.setNbtTag(tag, value);
        return this;
    }

    /**
     * Null leaves the tooltip as the item has it.
     */
    public VirtualItem withHideTooltip(Boolean hideTooltip) {
        if (hideTooltip != null) editMeta(meta -> meta.setHideTooltip(hideTooltip));
        return this;
    }

    /**
     * The style is a namespaced key such as "minecraft:diamond"; null or blank leaves it unset.
     */
    public VirtualItem withTooltipStyle(String tooltipStyle) {
        if (tooltipStyle == null || tooltipStyle.isBlank()) return this;
        NamespacedKey key = ItemStackUtil.parseNamespacedKey(tooltipStyle);
        if (key != null) editMeta(meta -> meta.setTooltipStyle(key));
        return this;
    }

    public VirtualItem withEnchantmentGlintOverride(Boolean override) {
        if (override != null) editMeta(meta -> meta.setEnchantmentGlintOverride(override));
        return this;
    }

    /**
     * Both parts are needed; a trim is never set from one of them.
     */
    public VirtualItem withArmorTrim(ArmorTrimMaterial material, ArmorTrimPattern pattern) {
        if (material != null && pattern != null) itemBuilder.setArmorTrim(material, pattern);
        return this;
    }

    /**
     * Pattern lines are read by ItemStackUtil.parseBannerPatterns; only banners take them.
     */
    public VirtualItem withBannerMeta(List<String> patterns) {
        if (patterns == null || patterns.isEmpty()) return this;
        List<Pattern> parsed = ItemStackUtil.parseBannerPatterns(patterns);
        editMeta(meta -> {
            if (meta instanceof BannerMeta banner) banner.setPatterns(parsed);
        });
        return this;
    }

    public VirtualItem withPotionEffects(List<String> effects) {
        if (effects == null || effects.isEmpty()) return this;
        for (PotionEffect effect : ItemStackUtil.parsePotionEffects(effects)) {
            itemBuilder.addPotionEffect(effect, true);
        }
        return this;
    }

    /**
     * Colours leather armour and potions. Accepts "#RRGGBB" or "R,G,B"; anything else is ignored.
     */
    public VirtualItem withRgb(String rgb) {
        Color color = parseColor(rgb);
        if (color != null) itemBuilder.setColor(color);
        return this;
    }

    public VirtualItem whenClick(Consumer<ClickViewContext> clickConsumer) {
        this.clickConsumer = clickConsumer;
        return this;
    }

    /**
     * Never null; an unset handler becomes a no-op.
     */
    public Consumer<ClickViewContext> getClickConsumer() {
        return clickConsumer != null ? clickConsumer : ctx -> {};
    }

    public ItemStack getItem() {
        return getItemBuilder().build();
    }

    /**
     * Reapplies name and lore on every call, so later withDisplayName/withLore changes are seen at
     * build time.
     */
    public ItemBuilder getItemBuilder() {
        if (displayName != null) itemBuilder.setDisplayName(displayName);
        if (lore != null) itemBuilder.setLore(lore);
        return itemBuilder;
    }

    /**
     * Null when the item keeps its own name (see withItem(ItemStack)).
     */
    public String getDisplayName() {
        return displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public int[] getSlots() {
        return slots;
    }

    /**
     * Builds a separate stack for each slot.
     */
    public void render(Inventory inventory) {
        for (int slot : slots) {
            if (slot >= 0 && slot < inventory.getSize()) inventory.setItem(slot, getItem());
        }
    }

    /**
     * Slots past the container's size are skipped, e.g. a 27-slot container accepts 0..26.
     */
    public void render(RenderViewContext context) {
        for (int slot : slots) {
            if (slot >= 0 && slot < context.getContainerType().getSize()) {
                context.setSlot(slot, getItem(), clickConsumer);
            }
        }
    }

    private void editMeta(Consumer<ItemMeta> editor) {
        ItemStack item = getItemBuilder().build();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        editor.accept(meta);
        item.setItemMeta(meta);
        this.itemBuilder = ItemBuilder.of(item);
    }

    private static Color parseColor(String rgb) {
        if (rgb == null || rgb.isBlank()) return null;
        String value = rgb.trim();
        try {
            if (value.startsWith("#")) {
                return Color.fromRGB(Integer.parseInt(value.substring(1), 16));
            }
            String[] parts = value.split(",");
            if (parts.length == 3) {
                return Color.fromRGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
        } catch (IllegalArgumentException ignored) {
            // falls through: not a colour
        }
        return null;
    }

    /**
     * Callback that configures an item placed by a frame (page buttons, fillers).
     */
    public interface VirtualItemConsumer {

        void accept(RenderViewContext context, VirtualItem item);

        default void setItem(RenderViewContext context, int x, int y) {
            VirtualItem item = new VirtualItem();
            item.withSlot(x, y);
            accept(context, item);
            for (int slot : item.getSlots()) context.setSlot(slot, item.getItem(), item.clickConsumer);
        }
    }
}
