// Stand-in for the SpecializedCrates API: an item that is read from and written to a crate file.
package me.PM2.customcrates.interfaces.items;

import me.PM2.customcrates.interfaces.files.FileHandler;

import org.bukkit.inventory.ItemStack;

public interface SaveableItem {

    /**
     * Reads the item at the path: {@code <path>.material}, {@code .amount}, {@code .name}, {@code .lore}. The eight
     * trailing arguments are the plug-in's status loggers, which the callers leave null. False when the path holds no
     * item.
     */
    boolean loadItem(FileHandler fileHandler, String path, Object statusLogger, Object materialFailure,
                     Object materialSuccess, Object nameFailure, Object loreFailure, Object enchantFailure,
                     Object flagFailure, Object amountFailure);

    ItemStack getStack();
}
