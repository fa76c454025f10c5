// Stand-in for the Bukkit API: block data aligned with an axis (logs, pillars).
package org.bukkit.block.data;

import org.bukkit.Axis;

import java.util.Set;

public interface Orientable extends BlockData {
    Axis getAxis();

    void setAxis(Axis axis);

    Set<Axis> getAxes();
}
