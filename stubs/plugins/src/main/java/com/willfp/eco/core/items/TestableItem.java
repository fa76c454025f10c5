// Stand-in for the eco API: something an item lookup answers, which can be turned into a stack.
package com.willfp.eco.core.items;

import org.bukkit.inventory.ItemStack;

public interface TestableItem {

    ItemStack getItem();
}
