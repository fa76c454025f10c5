// Stand-in for the AquaticCrates plug-in (name "AquaticCrates"), read by the migration: crates from crates/*.yml of its
// data folder: {display-name, key: {item}, rewards: {<id>: {chance, give-item: true, item: {item}}}}.
package gg.aquatic.aquaticcrates.plugin;

import gg.aquatic.aquaticcrates.api.crate.CrateHandler;
import gg.aquatic.aquaticcrates.plugin.crate.BasicCrate;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.DataFiles;

public class CratesPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        CrateHandler.INSTANCE.getCrates().clear();
        DataFiles.load(this, "crates", ".yml").forEach((file, yaml) -> {
            String id = DataFiles.baseName(file);
            CrateHandler.INSTANCE.getCrates().put(id, new BasicCrate(id, yaml));
        });
    }
}
