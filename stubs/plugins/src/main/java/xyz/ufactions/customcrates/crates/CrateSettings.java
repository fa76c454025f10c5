// Stand-in for the CustomCrates API: what a crate file defines.
package xyz.ufactions.customcrates.crates;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.plugins.DataFiles;
import xyz.ufactions.customcrates.item.ItemBuilder;
import xyz.ufactions.customcrates.libs.RandomizableList;

public class CrateSettings {

    private final String identifier;
    private final String display;
    private final Material block;
    private final ItemBuilder key;
    private final List<String> holographicLines;
    private final RandomizableList<Prize> prizes = new RandomizableList<>();

    public CrateSettings(String fileName, YamlConfiguration yaml) {
        this.identifier = yaml.getString("identifier", fileName);
        this.display = yaml.getString("display", identifier);
        Material material = Material.matchMaterial(yaml.getString("block", "CHEST"));
        this.block = material == null ? Material.CHEST : material;
        this.key = new ItemBuilder(DataFiles.item(yaml, "key.item", Material.TRIPWIRE_HOOK), yaml.getBoolean("key.glowing"));
        this.holographicLines = new ArrayList<>(yaml.getStringList("hologram"));
        DataFiles.children(yaml, "prizes").forEach((id, section) -> {
            Prize prize = new Prize(section);
            prizes.add(prize, prize.getChance());
        });
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplay() {
        return display;
    }

    public Material getBlock() {
        return block;
    }

    public ItemBuilder getKey() {
        return key;
    }

    public List<String> getHolographicLines() {
        return holographicLines;
    }

    public RandomizableList<Prize> getPrizes() {
        return prizes;
    }
}
