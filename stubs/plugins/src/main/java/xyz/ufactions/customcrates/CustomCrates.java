// Stand-in for the CustomCrates plug-in (name "CustomCrates"), read by the migrations: crates from crates/*.yml of its
// data folder: {identifier, display, block: CHEST, key: {item, glowing}, hologram: [..],
//               prizes: {<n>: {chance, item: {item}, commands: [..]}}}.
package xyz.ufactions.customcrates;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.DataFiles;
import xyz.ufactions.customcrates.crates.Crate;
import xyz.ufactions.customcrates.crates.CrateSettings;
import xyz.ufactions.customcrates.crates.CratesManager;

public class CustomCrates extends JavaPlugin {

    private CratesManager cratesManager;

    @Override
    public void onEnable() {
        List<Crate> crates = new ArrayList<>();
        DataFiles.load(this, "crates", ".yml").forEach((file, yaml) -> crates.add(new Crate(new CrateSettings(DataFiles.baseName(file), yaml))));
        cratesManager = new CratesManager(crates);
    }

    public CratesManager getCratesManager() {
        return cratesManager;
    }
}
