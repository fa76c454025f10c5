// Stand-in for the Bukkit API: the data (material and properties) of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    BlockData merge(BlockData data);

    boolean matches(BlockData data);

    BlockData clone();
}
