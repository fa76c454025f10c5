// Stand-in for the ExcellentCrates API: a crate, defined by its file.
package su.nightexpress.excellentcrates.crate.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.plugins.DataFiles;
import su.nightexpress.excellentcrates.crate.cost.Cost;

public class Crate {

    private final File file;
    private final String name;
    private final boolean permissionRequired;
    private final String permission;
    private final int openCooldown;
    private final Map<String, Double> openCostMap = new LinkedHashMap<>();
    private final List<Cost> costs = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();

    public Crate(File file, YamlConfiguration yaml) {
        this.file = file;
        this.name = yaml.getString("name", DataFiles.baseName(file));
        this.permissionRequired = yaml.getBoolean("permission.required");
        this.permission = yaml.getString("permission.node", "excellentcrates.crate." + DataFiles.baseName(file));
        this.openCooldown = yaml.getInt("open-cooldown");
        ConfigurationSection cost = yaml.getConfigurationSection("open-cost");
        if (cost != null) {
            for (String currency : cost.getKeys(false)) openCostMap.put(currency, cost.getDouble(currency));
        }
        for (Map<?, ?> entry : yaml.getMapList("costs")) costs.add(new Cost(entry));
        DataFiles.children(yaml, "rewards").forEach((id, section) -> rewards.add(new Reward(id, section)));
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    public String getPermission() {
        return permission;
    }

    public int getOpenCooldown() {
        return openCooldown;
    }

    public Map<String, Double> getOpenCostMap() {
        return openCostMap;
    }

    public List<Cost> getCosts() {
        return costs;
    }

    /** A key is required when an enabled cost asks for keys. */
    public boolean isKeyRequired() {
        return costs.stream().anyMatch(cost -> cost.isEnabled() && !cost.getEntries().isEmpty());
    }

    public List<Reward> getRewards() {
        return rewards;
    }
}
