// Stand-in for the ExecutableItems plug-in (name "ExecutableItems"): its items are the entries of items.yml in its data
// folder.
package com.ssomar.executableitems;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class ExecutableItems extends JavaPlugin {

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
