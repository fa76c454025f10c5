// Stand-in for the Bukkit API: Repairable (anvil repair cost).
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    boolean hasRepairCost();

    int getRepairCost();

    void setRepairCost(int cost);

    @Override
    Repairable clone();
}
