// Stand-in for the AquaticCrates API: one reward of a crate.
package gg.aquatic.aquaticcrates.api.reward;

import gg.aquatic.waves.item.AquaticItem;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

import standin.plugins.DataFiles;

public class Reward {

    private final String id;
    private final double chance;
    private final boolean giveItem;
    private final AquaticItem item;

    public Reward(String id, ConfigurationSection section) {
        this.id = id;
        this.chance = section.getDouble("chance");
        this.giveItem = section.getBoolean("give-item", true);
        this.item = new AquaticItem(DataFiles.item(section, "item", Material.STONE));
    }

    public String getId() {
        return id;
    }

    public double getChance() {
        return chance;
    }

    public boolean getGiveItem() {
        return giveItem;
    }

    public AquaticItem getItem() {
        return item;
    }
}
