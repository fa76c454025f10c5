// Stand-in for the AdvancedCrates API: one reward of a crate.
package me.PM2.AdvancedCrates.rewards;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.plugins.DataFiles;

public class Reward {

    private final String path;
    private final double chance;
    private final ItemStack reward;
    private final boolean giveConfiguratedItem;
    private final ItemStack configuratedItem;
    private final List<String> commands;

    public Reward(String crate, String path, ConfigurationSection section) {
        this.path = path;
        this.chance = section.getDouble("chance");
        this.reward = DataFiles.item(section, "display", Material.STONE);
        this.giveConfiguratedItem = section.getBoolean("give-item", true);
        this.configuratedItem = section.contains("item") ? DataFiles.item(section, "item", Material.STONE) : reward.clone();
        this.commands = new ArrayList<>(section.getStringList("commands"));
    }

    /** The reward's path inside its crate ("rewards.<path>" without the crate name). */
    public String getPathWithoutCrate() {
        return path;
    }

    public double getChance() {
        return chance;
    }

    public ItemStack getReward() {
        return reward.clone();
    }

    public boolean isGiveConfiguratedItem() {
        return giveConfiguratedItem;
    }

    public ItemStack getConfiguratedItem() {
        return configuratedItem.clone();
    }

    public List<String> getCommands() {
        return commands;
    }
}
