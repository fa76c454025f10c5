// Stand-in for the HeadDatabase plug-in (name "HeadDatabase"): its heads are the entries of heads.yml in its data
// folder, keyed by head id (material defaults to a player head).
package me.arcaniax.hdb;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class Main extends JavaPlugin {

    private static ItemCatalog catalog;

    /** The loaded heads, or null while the plug-in is not running. */
    public static ItemCatalog catalog() {
        return catalog;
    }

    @Override
    public void onEnable() {
        catalog = new ItemCatalog(this, "heads.yml").defaultMaterial(Material.PLAYER_HEAD);
    }

    @Override
    public void onDisable() {
        catalog = null;
    }
}
