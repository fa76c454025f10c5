// Stand-in for the SpecializedCrates plug-in (name "SpecializedCrates"), read by the migration: the migration reads the
// Crates/*.crate files of its data folder itself and has items loaded through the plug-in's item reader.
package me.PM2.customcrates;

import org.bukkit.plugin.java.JavaPlugin;

public class SpecializedCrates extends JavaPlugin {
}
