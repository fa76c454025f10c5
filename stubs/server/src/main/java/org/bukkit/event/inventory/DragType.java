// Stand-in for the Bukkit API: DragType.
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE,
    EVEN
}
