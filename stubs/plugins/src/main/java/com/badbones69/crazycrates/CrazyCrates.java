// Stand-in for the CrazyCrates plug-in (name "CrazyCrates"), read by the migrations: crates from crates/*.yml of its
// data folder: {name, hologram: {lines: [..], height}, key: {item},
//               prizes: {<n>: {weight, display: {item}, items: {<n>: {item}}, commands: [..], permissions: [..]}}}.
package com.badbones69.crazycrates;

import com.badbones69.crazycrates.api.objects.Crate;
import com.badbones69.crazycrates.api.objects.CrateManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.DataFiles;

public class CrazyCrates extends JavaPlugin {

    private static CrazyCrates plugin;
    private CrateManager crateManager;

    public static CrazyCrates getPlugin() {
        return plugin;
    }

    @Override
    public void onEnable() {
        List<Crate> crates = new ArrayList<>();
        DataFiles.load(this, "crates", ".yml").forEach((file, yaml) -> crates.add(new Crate(DataFiles.baseName(file), yaml)));
        crateManager = new CrateManager(crates);
        plugin = this;
    }

    @Override
    public void onDisable() {
        plugin = null;
    }

    /** The newer API reaches the crate manager through the platform; the plug-in serves as its own. */
    public CrazyCrates getPlatform() {
        return this;
    }

    public CrateManager getCrateManager() {
        return crateManager;
    }
}
