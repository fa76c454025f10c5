// Stand-in for the CraftEngine plug-in (name "CraftEngine"): its custom items are the entries of items.yml in its data
// folder, keyed by namespaced id (e.g. 'default:topaz').
package net.momirealms.craftengine.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class BukkitCraftEngine extends JavaPlugin {

    private static ItemCatalog catalog;

    /** The loaded items, or null while the plug-in is not running. */
    public static ItemCatalog catalog() {
        return catalog;
    }

    @Override
    public void onEnable() {
        catalog = new ItemCatalog(this, "items.yml");
    }

    @Override
    public void onDisable() {
        catalog = null;
    }
}
