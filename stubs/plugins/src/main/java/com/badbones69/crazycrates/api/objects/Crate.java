// Stand-in for the CrazyCrates API: a crate of a crates/*.yml file.
package com.badbones69.crazycrates.api.objects;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import standin.plugins.DataFiles;

public class Crate {

    private final String fileName;
    private final String crateName;
    private final CrateHologram hologram;
    private final ItemStack key;
    private final List<Prize> prizes = new ArrayList<>();

    public Crate(String fileName, YamlConfiguration yaml) {
        this.fileName = fileName;
        this.crateName = yaml.getString("name", fileName);
        this.hologram = new CrateHologram(new ArrayList<>(yaml.getStringList("hologram.lines")), yaml.getDouble("hologram.height", 1.5));
        this.key = DataFiles.item(yaml, "key", Material.TRIPWIRE_HOOK);
        DataFiles.children(yaml, "prizes").forEach((id, section) -> prizes.add(new Prize(section)));
    }

    public String getFileName() {
        return fileName;
    }

    public String getCrateName() {
        return crateName;
    }

    public CrateHologram getHologram() {
        return hologram;
    }

    public ItemStack getKey() {
        return key.clone();
    }

    public List<Prize> getPrizes() {
        return prizes;
    }
}
