// Stand-in for the ExcellentCrates API: a reward of a crate file. Older releases name the permission list
// getIgnoredForPermissions and newer ones getIgnoredPermissions; the project reads both.
package su.nightexpress.excellentcrates.crate.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.plugins.DataFiles;

public class Reward {

    private final String id;
    private final double rollChance;
    private final boolean broadcast;
    private final ItemStack preview;
    private final List<ItemStack> items;
    private final List<String> commands;
    private final RewardLimit playerLimits;
    private final Set<String> ignoredPermissions;

    public Reward(String id, ConfigurationSection section) {
        this.id = id;
        this.rollChance = section.getDouble("chance");
        this.broadcast = section.getBoolean("broadcast");
        this.preview = DataFiles.item(section, "preview", Material.STONE);
        this.items = DataFiles.items(section, "items");
        this.commands = new ArrayList<>(section.getStringList("commands"));
        this.playerLimits = new RewardLimit(section.getInt("player-limit", -1));
        this.ignoredPermissions = new LinkedHashSet<>(section.getStringList("ignored-permissions"));
    }

    public String getId() {
        return id;
    }

    public double getRollChance() {
        return rollChance;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public ItemStack getPreview() {
        return preview;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public List<String> getCommands() {
        return commands;
    }

    public RewardLimit getPlayerLimits() {
        return playerLimits;
    }

    public Set<String> getIgnoredForPermissions() {
        return ignoredPermissions;
    }

    public Set<String> getIgnoredPermissions() {
        return ignoredPermissions;
    }
}
