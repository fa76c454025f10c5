/*
 * Hands items to a player in three stages: filter and copy the input, let ItemDeliveryEvent
 * listeners take some of them, then add the rest to the inventory and drop any overflow at the
 * player's feet. The DeliveryResult returned counts the items that could not be placed because
 * there was no player, and the items dropped on the ground.
 */
package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.api.events.items.ItemDeliveryEvent;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ItemDeliveryFacade {

    private ItemDeliveryFacade() {}

    /**
     * With a null player, all items left after the event are reported as unresolved; for example,
     * remaining stacks of 16 and 8 give an unresolved amount of 24 and a dropped amount of 0.
     */
    public static DeliveryResult deliver(
            PlayerData playerData,
            Player player,
            Collection<ItemStack> items,
            ItemDeliverySource source
    ) {
        List<ItemStack> normalizedItems = normalize(items);
        if (normalizedItems.isEmpty())
            return DeliveryResult.empty();

        ItemDeliveryEvent event = new ItemDeliveryEvent(playerData, player, source, normalizedItems);
        Bukkit.getPluginManager().callEvent(event);

        // The event's remaining items are filtered again, so listeners may shrink or empty the
        // list; an empty result means listeners handled everything.
        List<ItemStack> postEventItems = normalize(event.getRemainingItems());
        if (postEventItems.isEmpty())
            return new DeliveryResult(0, 0);
        if (player == null)
            return new DeliveryResult(countItems(postEventItems), 0);

        // addItem returns the stacks that did not fit, keyed by their index in the given array.
        Map<Integer, ItemStack> left = player.getInventory().addItem(postEventItems.toArray(new ItemStack[0]));
        if (left.isEmpty())
            return new DeliveryResult(0, 0);

        // Leftovers are counted and dropped; for example, 64 items with room for 40 leave 24,
        // giving a dropped amount of 24.
        int dropped = 0;
        for (ItemStack item : left.values()) {
            if (item == null || item.getAmount() <= 0)
                continue;
            dropped += item.getAmount();
            player.getWorld().dropItemNaturally(player.getLocation(), item.clone());
        }

        return new DeliveryResult(0, dropped);
    }

    private static int countItems(Collection<ItemStack> items) {
        int amount = 0;
        for (ItemStack item : items) {
            if (item == null || item.getAmount() <= 0)
                continue;
            amount += item.getAmount();
        }
        return amount;
    }

    /**
     * Skips null, typeless and non-positive stacks and clones the rest, so later changes to the
     * delivered stacks do not reach the caller's items.
     */
    private static List<ItemStack> normalize(Collection<ItemStack> items) {
        if (items == null || items.isEmpty())
            return Collections.emptyList();

        List<ItemStack> out = new ArrayList<>();
        for (ItemStack item : items) {
            if (item == null || item.getType() == null || item.getAmount() <= 0)
                continue;
            out.add(item.clone());
        }
        return out;
    }

    @Getter
    public static final class DeliveryResult {
        /**
         * A single shared zero result, returned when there was nothing to deliver.
         */
        private static final DeliveryResult EMPTY = new DeliveryResult(0, 0);

        private final int unresolvedAmount;
        private final int droppedAmount;

        public DeliveryResult(int unresolvedAmount, int droppedAmount) {
            this.unresolvedAmount = unresolvedAmount;
            this.droppedAmount = droppedAmount;
        }

        public boolean hasDroppedItems() {
            return droppedAmount > 0;
        }

        public boolean hasUnresolvedItems() {
            return unresolvedAmount > 0;
        }

        public static DeliveryResult empty() {
            return EMPTY;
        }
    }
}
