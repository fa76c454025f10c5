// Stand-in for the CustomCrates API: one prize of a crate.
package xyz.ufactions.customcrates.crates;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

import standin.plugins.DataFiles;
import xyz.ufactions.customcrates.item.ItemBuilder;

public class Prize {

    private final double chance;
    private final ItemBuilder itemBuilder;
    private final List<String> commands;

    public Prize(ConfigurationSection section) {
        this.chance = section.getDouble("chance");
        this.itemBuilder = new ItemBuilder(DataFiles.item(section, "item", Material.STONE), false);
        this.commands = new ArrayList<>(section.getStringList("commands"));
    }

    public double getChance() {
        return chance;
    }

    public ItemBuilder getItemBuilder() {
        return itemBuilder;
    }

    public List<String> getCommands() {
        return commands;
    }
}
