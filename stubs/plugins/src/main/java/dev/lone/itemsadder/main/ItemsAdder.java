// Stand-in for the ItemsAdder plug-in (name "ItemsAdder"): its custom items are the entries of items.yml in its data
// folder, keyed by namespaced id (e.g. 'myitems:ruby').
package dev.lone.itemsadder.main;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class ItemsAdder extends JavaPlugin {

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
