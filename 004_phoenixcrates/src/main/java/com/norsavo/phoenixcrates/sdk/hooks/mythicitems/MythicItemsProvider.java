/*
 * Lets Mythic drop configurations use items supplied by other code. Callers register a namespace
 * with a function that turns argument words into an ItemStack. While loaded, the hook handles
 * Mythic drop-load events: it compares the drop name with each namespace, ignoring case, and
 * registers a drop built from the resolved item. load and unload attach and detach the listener
 * through the plugin's event bus, so events arrive only between those calls. It also converts
 * between Mythic item type names and Bukkit stacks through the Mythic item manager.
 */
package com.norsavo.phoenixcrates.sdk.hooks.mythicitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.core.drops.droppables.ItemDrop;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MythicItemsProvider extends ServerHook implements Listener, NamespacedItemHook {
    /**
     * Insertion order decides which namespace is tried first when two differ only in case;
     * registering the same key again replaces its function.
     */
    private final Map<String, Function<String[], ItemStack>> registeredDrops = new LinkedHashMap<>();

    protected MythicItemsProvider() {
    }

    @Override
    public void init() {

    }

    @Override
    public void load() {
        getHookRegistry().getPlugin().getEventBus().registerListener(this);
    }

    @Override
    public void unload() {
        getHookRegistry().getPlugin().getEventBus().unregisterListener(this);
    }



    @EventHandler
    public final void onMythicDropLoadEvent(MythicDropLoadEvent event) {
        for (Map.Entry<String, Function<String[], ItemStack>> entry : registeredDrops.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase(event.getDropName())) {
                continue;
            }

            // The line is lower-cased before splitting, so the item function always receives
            // lower-case arguments: the words after the drop name, so "pcrates:key vote 1" gives
            // ["vote", "1"].
            String lineLower = event.getContainer().getLine().toLowerCase(Locale.ROOT);
            // A limit of 2 separates only the drop name from everything after it; the remainder is
            // split again below.
            List<String> parts = Arrays.asList(lineLower.split("\\s+", 2));

            // A line with no arguments, or arguments the function cannot resolve, ends the search
            // without trying later namespaces.
            if (parts.size() < 2) {
                return;
            }
            // Trimming first and splitting on whitespace runs means doubled or trailing spaces
            // produce no empty argument.
            String[] args = parts.get(1).trim().split("\\s+");

            ItemStack item = entry.getValue().apply(args);
            if (item == null) {
                return;
            }
            event.register(
                    new MythicDrop(event.getContainer().getLine(), item, event.getConfig()));
            // Only the first matching namespace that yields an item registers a drop.
            break;
        }
    }

    @Override
    public void reload() {

    }

    @Override
    public String getNamespace() {
        return "mythicitem";
    }

    public void registerItemDrop(String namespace, Function<String[], ItemStack> itemFunction) {
        registeredDrops.put(namespace, itemFunction);
    }

    @Nullable
    public String getIdFromItem(ItemStack item) {
        return MythicProvider.get().getItemManager().getMythicTypeFromItem(item);
    }

    @Nullable
    public ItemStack getItemFromId(String id) {
        MythicItem mythicItem = MythicProvider.get().getItemManager().getItem(id).orElse(null);
        if (mythicItem == null) {
            return null;
        }

        // Asks for a stack of one; the cast throws ClassCastException if the generated stack is
        // not a BukkitItemStack.
        BukkitItemStack bukkitItemStack = (BukkitItemStack) mythicItem.generateItemStack(1);

        return bukkitItemStack != null ? bukkitItemStack.getItemStack() : null;
    }

    private class MythicDrop extends ItemDrop implements IItemDrop {
        /** The item to drop. */
        @NotNull private final ItemComponentBukkitItemStack item;

        /**
         * Constructs a new {@link MythicDrop}.
         *
         * @param line the drop config line.
         * @param item the item to drop.
         * @param config the drop config.
         */
        public MythicDrop(@NotNull String line, @NotNull ItemStack item,
                @NotNull MythicLineConfig config) {
            super(line, config);
            // The wrapped stack is kept as a template whose amount is the per-drop base count.
            this.item = new ItemComponentBukkitItemStack(item);
        }

        @Nullable
        @Override
        public AbstractItemStack getDrop(@NotNull DropMetadata meta, double amount) {
            // Example: a template amount of 3 and a requested amount of 1.5 give floor(4.5) = 4,
            // which rollBonuses then adjusts using the drop metadata.
            int finalAmount = this.rollBonuses(meta, (int) Math.floor(this.item.getAmount() * amount));
            // The amount is set on a copy, so each drop gets its own stack.
            return item.copy().amount(finalAmount);
        }
    }
}
