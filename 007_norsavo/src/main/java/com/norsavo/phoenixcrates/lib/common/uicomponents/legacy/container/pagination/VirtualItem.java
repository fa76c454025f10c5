/*
 * A fluent builder for one GUI item that can sit in one or more slots. The with* methods set the
 * slots, base ItemBuilder, name, lore, flags and click handler, and each returns this for
 * chaining. Name and lore are kept apart from the builder and written onto it whenever
 * getItemBuilder or getItem runs, so they override the base item's values. render builds a fresh
 * stack for each slot and places it either straight into a Bukkit inventory or through a render
 * context together with the click consumer. The nested interface lets a caller fill in an item for
 * a grid position and have it set.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class VirtualItem {

    /**
     * Marker for "no slot chosen"; the default slots array holds only this value.
     */
    public static int UNDEFINED = -1;

    private int[] slots = new int[]{UNDEFINED};
    /**
     * The default is a barrier whose placeholder name is stored untranslated, unlike names passed
     * through withDisplayName.
     */
    private ItemBuilder itemBuilder = ItemBuilder.of(XMaterial.BARRIER);
    private String displayName = "&cNot defined";
    private List<String> lore = new ArrayList<>();
    private Consumer<ClickViewContext> clickConsumer;

    public VirtualItem withSlot(int slot) {
        slots = new int[]{slot};
        return this;
    }

    /**
     * The x/y grid position becomes a single raw slot index via InventoryUtil.getPositionRaw.
     */
    public VirtualItem withSlot(int x, int y) {
        slots = new int[]{InventoryUtil.getPositionRaw(x, y)};
        return this;
    }

    /**
     * An empty array resets the slots to UNDEFINED. Otherwise the array is cloned, so later edits
     * to the caller's array have no effect here.
     */
    public VirtualItem withSlots(int[] slots) {
        if (slots.length == 0) this.slots = new int[]{UNDEFINED};
        else this.slots = slots.clone();
        return this;
    }

    public VirtualItem withSlots(SlotCompound compound) {
        withSlots(compound.asArray());
        return this;
    }

    public VirtualItem withItem(ComplexMaterial material) {
        return withItem(material.parseItem());
    }

    /**
     * Keeps the caller's builder by reference and copies its current name and lore. Later with*
     * calls therefore change that same builder.
     */
    public VirtualItem withItem(ItemBuilder builder) {
        itemBuilder = builder;
        displayName = builder.getDisplayName();
        lore = builder.getLore();
        return this;
    }

    /**
     * When the stack's meta lacks a name or lore, the field is set to null, so getItemBuilder
     * leaves the builder's own value alone.
     */
    public VirtualItem withItem(ItemStack item) {
        itemBuilder = ItemBuilder.of(item);
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) displayName = itemBuilder.getDisplayName();
        else displayName = null;
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) lore = itemBuilder.getLore();
        else lore = null;
        return this;
    }

    public VirtualItem withItem(XMaterial material) {
        return withItem(material.parseItem());
    }

    /**
     * Builds the stack only to test it. The hidden Durability 1 enchant is added only when the
     * item has no enchantments yet, so an item that already has them is left unchanged.
     */
    public VirtualItem withGlow() {
        if (getItem().getEnchantments().size() == 0) itemBuilder.addEnchant(Enchantment.DURABILITY, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS);
        return this;
    }

    public VirtualItem withCustomModelData(int customModelData) {
        itemBuilder.setCustomModelData(customModelData);
        return this;
    }

    /**
     * Null clears the name override; any other value is colour-translated once, here.
     */
    public VirtualItem withDisplayName(String name) {
        if (name == null) displayName = null;
        else displayName = Utilities.getNMSFactory().translateColorCodes(name);
        return this;
    }

    /**
     * Varargs are copied into a new list before translation. Null clears the lore override.
     */
    public VirtualItem withLore(String... description) {
        if (description == null) lore = null;
        else lore = Utilities.getNMSFactory().translateColorCodes(Lists.newArrayList(description));
        return this;
    }
    public VirtualItem withLore(List<String> description) {
        if (description == null) lore = null;
        else lore = Utilities.getNMSFactory().translateColorCodes(Lists.newArrayList(description));
        return this;
    }

    public VirtualItem withFlag(ItemFlag... flags) {
        itemBuilder.addItemFlags(flags);
        return this;
    }

    public VirtualItem withFlag(ItemFlag flag) {
        itemBuilder.addItemFlag(flag);
        return this;
    }

    public VirtualItem withAmount(int amount) {
        itemBuilder.setAmount(amount);
        return this;
    }

    public VirtualItem withNbtTag(String tag, int value) {
        itemBuilder.setNbtTag(tag, value);
        return this;
    }

    public VirtualItem whenClick(Consumer<ClickViewContext> clickConsumer) {
        this.clickConsumer = clickConsumer;
        return this;
    }

    /**
     * Never returns null: an unset handler yields a no-op. render and setItem instead pass the raw
     * field, which may be null.
     */
    public Consumer<ClickViewContext> getClickConsumer() {
        return clickConsumer != null ? clickConsumer : ctx -> {};
    }

    public ItemStack getItem() {
        return getItemBuilder().build();
    }

    /**
     * Writes the name and lore onto the shared builder on every call, which is why every getItem
     * reflects the latest withDisplayName or withLore.
     */
    public ItemBuilder getItemBuilder() {
        if (displayName != null) itemBuilder.setDisplayName(displayName);
        if (lore != null) itemBuilder.setLore(lore);
        return itemBuilder;
    }

    public List<String> getLore() {
        return lore == null ? new ArrayList<>() : lore;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    /**
     * Each slot gets its own separately built stack.
     */
    public void render(Inventory inventory) {
        for (int slot : slots) {
            inventory.setItem(slot, getItem());
        }
    }

    public void render(RenderViewContext context) {
        for (int slot : slots) {
            // Slots past the container's last index are skipped; for a size of 27, slots 0 through
            // 26 are kept.
            if (slot <= context.getContainerType().getSize() - 1) {
                context.setSlot(slot, getItem(), clickConsumer);
            }
        }
    }

    public int[] getSlots() {
        return slots;
    }

    public interface VirtualItemConsumer {

        void accept(RenderViewContext context, VirtualItem item);

        /**
         * Starts a new item at the given grid position and lets accept customise it, including its
         * slots. Each resulting slot is then set on the context without the size check that
         * render(RenderViewContext) applies.
         */
        default void setItem(RenderViewContext context, int x, int y) {
            VirtualItem item = new VirtualItem();
            item.withSlot(x, y);
            accept(context, item);
            for (int slot : item.getSlots()) context.setSlot(slot, item.getItem(), item.clickConsumer);
        }

    }


}
