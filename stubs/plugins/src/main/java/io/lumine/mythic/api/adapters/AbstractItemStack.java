// Stand-in for the MythicMobs API: a platform-neutral item stack.
package io.lumine.mythic.api.adapters;

public interface AbstractItemStack {

    int getAmount();

    AbstractItemStack amount(int amount);

    AbstractItemStack copy();
}
