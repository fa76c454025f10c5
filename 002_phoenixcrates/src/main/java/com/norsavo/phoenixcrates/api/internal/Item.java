package com.norsavo.phoenixcrates.api.internal;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract representation of an item
 */
public abstract class Item {
    /**
     * Protected, so only subclasses create items; each one supplies its own build, copy and lore.
     */
    protected Item() {
    }

    public abstract String getNamespace();

    /**
     * Never returns null. A missing display name comes back as null from getDisplayName, so
     * callers must check it.
     */
    public abstract @NotNull ItemStack build();

    public abstract @Nullable String getDisplayName();

    public abstract @NotNull List<String> getLore();

    /**
     * Gets the type of the item.
     *
     * @return The material type of the item.
     */
    public abstract Material getType();

    /**
     * Gets the amount of the item.
     *
     * @return The amount of the item.
     */
    public abstract int getAmount();

    /**
     * Creates and returns a copy of this item.
     *
     * @return A cloned {@link Item} instance.
     */
    @Override
    public abstract Item clone();
}
