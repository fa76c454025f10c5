/*
 * Static hooks that register ContainerFrame's handling with the given plugin and unregister it
 * again; disable takes no plugin argument.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.ContainerFrame;

import org.bukkit.plugin.java.JavaPlugin;

public class UiComponents {

    public static void enable(JavaPlugin plugin) {
        ContainerFrame.register(plugin);
    }

    public static void disable() {
        ContainerFrame.unregister();
    }
}
