// Stand-in for the Nexo API: builds a fresh stack of a Nexo item.
package com.nexomc.nexo.items;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final Supplier<ItemStack> factory;

    public ItemBuilder(Supplier<ItemStack> factory) {
        this.factory = factory;
    }

    public ItemStack build() {
        return factory.get();
    }
}
