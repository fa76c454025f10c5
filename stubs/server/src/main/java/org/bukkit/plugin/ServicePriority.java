// Stand-in for the Bukkit API: order among providers of one service.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
