// Stand-in for the MythicMobs API: a drop that yields an item.
package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractItemStack;

public interface IItemDrop {

    AbstractItemStack getDrop(DropMetadata metadata, double amount);
}
