// Stand-in for the CrazyCrates API: one prize of a crate. The permission list is a field the migration reads
// reflectively (field "permissions").
package com.badbones69.crazycrates.api.objects;

import com.badbones69.crazycrates.api.builders.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.plugins.DataFiles;

public class Prize {

    private final double weight;
    private final ItemStack displayItem;
    private final List<ItemBuilder> itemBuilders = new ArrayList<>();
    private final List<String> commands;
    private final List<String> permissions;

    public Prize(ConfigurationSection section) {
        this.weight = section.getDouble("weight");
        this.displayItem = DataFiles.item(section, "display", Material.STONE);
        for (ItemStack item : DataFiles.items(section, "items")) itemBuilders.add(new ItemBuilder(item));
        this.commands = new ArrayList<>(section.getStringList("commands"));
        this.permissions = new ArrayList<>(section.getStringList("permissions"));
    }

    public double getWeight() {
        return weight;
    }

    /** The crate is what the display item's placeholders would name; the stand-in's items have none. */
    public ItemStack getDisplayItem(Crate crate) {
        return displayItem.clone();
    }

    public List<ItemBuilder> getItemBuilders() {
        return itemBuilders;
    }

    public List<ItemBuilder> getItems() {
        return itemBuilders;
    }

    public List<String> getCommands() {
        return commands;
    }
}
