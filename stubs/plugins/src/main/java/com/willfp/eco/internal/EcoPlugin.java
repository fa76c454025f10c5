// Stand-in for the eco library plug-in (name "eco"): its custom items are the entries of items.yml in its data folder,
// keyed by namespaced key (e.g. 'ecoitems:ruby').
package com.willfp.eco.internal;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class EcoPlugin extends JavaPlugin {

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
