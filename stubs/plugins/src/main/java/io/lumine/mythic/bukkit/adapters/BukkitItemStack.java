// Stand-in for the MythicMobs API: a MythicMobs item stack backed by a Bukkit stack.
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractItemStack;

import org.bukkit.inventory.ItemStack;

public class BukkitItemStack implements AbstractItemStack {

    protected final ItemStack item;

    public BukkitItemStack(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItemStack() {
        return item;
    }

    @Override
    public int getAmount() {
        return item.getAmount();
    }

    @Override
    public AbstractItemStack amount(int amount) {
        item.setAmount(amount);
        return this;
    }

    @Override
    public AbstractItemStack copy() {
        return new BukkitItemStack(item.clone());
    }
}
