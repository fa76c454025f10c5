// Stand-in for the Bukkit API: marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
