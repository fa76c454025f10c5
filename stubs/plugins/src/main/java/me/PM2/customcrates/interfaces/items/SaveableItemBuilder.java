// Stand-in for the SpecializedCrates API: a SaveableItem starting from a base stack.
package me.PM2.customcrates.interfaces.items;

import me.PM2.customcrates.interfaces.files.FileHandler;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class SaveableItemBuilder implements SaveableItem {

    private ItemStack stack;

    public SaveableItemBuilder(ItemStack base) {
        this.stack = base.clone();
    }

    /**
     * Unlike SpecializedCrates, which writes to its status loggers while reading, this stub
     * ignores all eight logger arguments and builds the item through ItemCatalog.
     */
    @Override
    public boolean loadItem(FileHandler fileHandler, String path, Object statusLogger, Object materialFailure,
                            Object materialSuccess, Object nameFailure, Object loreFailure, Object enchantFailure,
                            Object flagFailure, Object amountFailure) {
        ConfigurationSection section = fileHandler.get() == null ? null : fileHandler.get().getConfigurationSection(path);
        if (section == null) {
            return false;
        }
        stack = ItemCatalog.Items.fromSection(section, stack.getType());
        return true;
    }

    @Override
    public ItemStack getStack() {
        return stack;
    }
}
