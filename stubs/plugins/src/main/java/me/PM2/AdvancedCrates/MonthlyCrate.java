// Stand-in for the AdvancedCrates plug-in (name "AdvancedCrates"), read by the migration: crates from crates/*.yml of
// its data folder: {display-name, key: {item}, rewards: {<path>: {chance, display: {item}, give-item: true,
// item: {item}, commands: [..]}}}.
package me.PM2.AdvancedCrates;

import java.util.LinkedHashSet;
import java.util.Set;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.CratesHandler;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.DataFiles;

public class MonthlyCrate extends JavaPlugin {

    private static CratesHandler cratesHandler = new CratesHandler(new LinkedHashSet<>());

    public static CratesHandler getCratesHandler() {
        return cratesHandler;
    }

    @Override
    public void onEnable() {
        Set<Crate> crates = new LinkedHashSet<>();
        DataFiles.load(this, "crates", ".yml").forEach((file, yaml) -> crates.add(new Crate(DataFiles.baseName(file), yaml)));
        cratesHandler = new CratesHandler(crates);
    }
}
