// Stand-in for the AquaticCrates API: a crate of a crates/*.yml file.
package gg.aquatic.aquaticcrates.plugin.crate;

import gg.aquatic.aquaticcrates.api.crate.Crate;
import gg.aquatic.aquaticcrates.api.crate.Key;
import gg.aquatic.aquaticcrates.api.reward.Reward;
import gg.aquatic.aquaticcrates.api.reward.RewardManager;
import gg.aquatic.waves.item.AquaticItem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.plugins.DataFiles;

public class BasicCrate extends Crate {

    private final String identifier;
    private final String displayName;
    private final Key key;
    private final RewardManager rewardManager;

    public BasicCrate(String identifier, YamlConfiguration yaml) {
        this.identifier = identifier;
        this.displayName = yaml.getString("display-name", identifier);
        this.key = new Key(new AquaticItem(DataFiles.item(yaml, "key", Material.TRIPWIRE_HOOK)));
        Map<String, Reward> rewards = new LinkedHashMap<>();
        DataFiles.children(yaml, "rewards").forEach((id, section) -> rewards.put(id, new Reward(id, section)));
        this.rewardManager = new RewardManager(rewards);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public Key getKey() {
        return key;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }
}
