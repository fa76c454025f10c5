/*
 * Null-tolerant helpers that turn a possibly null Item into a stack, a name or a lore list, each
 * falling back to a fixed default through Optional.
 */
package com.norsavo.phoenixcrates.limbo;

import com.norsavo.phoenixcrates.api.internal.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Operations {


    public static <T> Optional<T> o(final T obj) {
        return Optional.ofNullable(obj);
    }

    public static ItemStack safeBuild(final Item item) {
        // If the item is null, or build returns null, the mapped Optional is empty and an air
        // stack is returned; the fallback stack is created on every call, even when unused.
        return o(item).map(Item::build).orElse(new ItemStack(Material.AIR));
    }

    public static String safeName(final Item item) {
        return o(item).map(Item::getDisplayName).orElse("§7Empty");
    }

    public static List<String> safeLore(final Item item) {
        return o(item).map(Item::getLore).orElse(new ArrayList<>());
    }
}
