/*
 * Holds what a layout needs to draw one component: its inventory slot, the item shown there, and a
 * translatable title and description. Only the item can change after construction, through
 * setItem, which EditableItem uses to show its current value.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data;

import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class ComponentData {

    private final int slot;
    private ItemStack item;
    private final Translatable title;
    private final Translatable description;

    /**
     * Placeholder data for a slot: a barrier item with an undefined title and an empty
     * description.
     */
    public ComponentData(int slot) {
        this.slot = slot;
        this.item = XMaterial.BARRIER.parseItem();
        this.title = Translatable.undefined();
        this.description = Translatable.empty();
    }

    /**
     * Wraps the plain title string and description lines as literal translatables.
     */
    @Deprecated
    public ComponentData(int slot, XMaterial material, String title, List<String> description) {
        this.slot = slot;
        this.item = material.parseItem();
        this.title = Translatable.literal(title);
        this.description = Translatable.literal(description);
    }

    public ComponentData(int slot, XMaterial material, Translatable title, Translatable description) {
        this.slot = slot;
        this.item = material.parseItem();
        this.title = title;
        this.description = description;
    }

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

    /**
     * Takes the item stack as given instead of building one from a material.
     */
    public ComponentData(int slot, ItemStack item, Translatable title, Translatable description) {
        this.slot = slot;
        this.item = item;
        this.title = title;
        this.description = description;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
