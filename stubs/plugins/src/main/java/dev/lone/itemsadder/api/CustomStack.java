// Stand-in for the ItemsAdder API: a custom item, found by namespaced id or recognised from a stack.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.main.ItemsAdder;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class CustomStack {

    private final String namespacedId;
    private final ItemStack itemStack;

    private CustomStack(String namespacedId, ItemStack itemStack) {
        this.namespacedId = namespacedId;
        this.itemStack = itemStack;
    }

    /** Null when ItemsAdder has no item of that id. */
    public static CustomStack getInstance(String namespacedId) {
        ItemCatalog catalog = ItemsAdder.catalog();
        ItemStack item = catalog == null ? null : catalog.build(namespacedId);
        return item == null ? null : new CustomStack(namespacedId, item);
    }

    /** Null when the stack is not an ItemsAdder item. */
    public static CustomStack byItemStack(ItemStack stack) {
        ItemCatalog catalog = ItemsAdder.catalog();
        String id = catalog == null ? null : catalog.idOf(stack);
        return id == null ? null : new CustomStack(id, stack);
    }

    public String getNamespacedID() {
        return namespacedId;
    }

    public ItemStack getItemStack() {
        return itemStack.clone();
    }
}
