// Stand-in for the Bukkit API: the state of a block that keeps extra data.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}
