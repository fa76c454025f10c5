// Stand-in for the AdvancedCrates API: a crate of a crates/*.yml file.
package me.PM2.AdvancedCrates.cratesHandler;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.builders.KeyBuilder;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.plugins.DataFiles;

public class Crate {

    private final String name;
    private final String displayName;
    private final KeyBuilder keyBuilder;
    private final List<Reward> rewards = new ArrayList<>();

    public Crate(String name, YamlConfiguration yaml) {
        this.name = name;
        this.displayName = yaml.getString("display-name", name);
        this.keyBuilder = new KeyBuilder(DataFiles.item(yaml, "key", Material.TRIPWIRE_HOOK));
        DataFiles.children(yaml, "rewards").forEach((path, section) -> rewards.add(new Reward(name, path, section)));
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public KeyBuilder getKeyBuilder() {
        return keyBuilder;
    }

    public List<Reward> getAllRewards() {
        return rewards;
    }
}
