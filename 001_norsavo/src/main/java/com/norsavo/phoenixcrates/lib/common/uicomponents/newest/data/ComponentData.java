/*
 * Holds what a UI component shows: an ItemStack plus a translatable title and description, and a
 * deprecated slot index. The constructors turn an XMaterial, a Material or plain strings into that
 * form. Title and description are final, while the item can be swapped on this object with setItem
 * or on a copy with withItem.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ComponentData {
    @Deprecated
    private int slot;
    private ItemStack item;
    private final Translatable title;
    private final Translatable description;

    /**
     * The default shows a barrier item with an undefined title and an empty description; slot
     * stays 0.
     */
    public ComponentData() {
        item = XMaterial.BARRIER.parseItem();
        title = Translatable.undefined();
        description = Translatable.empty();
    }

    @Deprecated
    public ComponentData(int slot, XMaterial material, String title, List<String> description) {
        this.slot = slot;
        this.item = material.parseItem();
        this.title = Translatable.literal(title);
        this.description = Translatable.literal(description);
    }

    @Deprecated
    public ComponentData(int slot, XMaterial material, Translatable title, Translatable description) {
        this.slot = slot;
        this.item = material.parseItem();
        this.title = title;
        this.description = description;
    }

    public ComponentData(int slot, ItemStack item, String title, List<String> description) {
        this.slot = slot;
        this.item = item;
        this.title = Translatable.literal(title);
        this.description = Translatable.literal(description);
    }

    /**
     * Slot is left at the int default of 0.
     */
    public ComponentData(XMaterial material, Translatable title, Translatable description) {
        this.item = material.parseItem();
        this.title = title;
        this.description = description;
    }

    public ComponentData(Material material, Translatable title, Translatable description) {
        // Delegates with slot 0 and a new ItemStack of the material with amount 1.
        this(0, new ItemStack(material), title, description);
    }

    /**
     * A copy showing another item; slot, title and description are kept.
     */
    public ComponentData withItem(ItemStack item) {
        // The copy shares the same Translatable objects and carries the deprecated slot along.
        return new ComponentData(this.slot, item, this.title, this.description);
    }

    @Deprecated
    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return item;
    }

    public Translatable getTitle() {
        return title;
    }

    public Translatable getDescription() {
        return description;
    }

    public ComponentData(int slot, ItemStack item, Translatable title, Translatable description) {
        this.slot = slot;
        this.item = item;
        this.title = title;
        this.description = description;
    }

    /**
     * Changes this instance in place, unlike withItem, so every holder of this object sees the new
     * item.
     */
    public void setItem(ItemStack item) {
        this.item = item;
    }
}
