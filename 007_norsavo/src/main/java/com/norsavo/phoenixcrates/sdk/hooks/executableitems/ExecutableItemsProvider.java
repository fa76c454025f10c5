/*
 * Links ExecutableItems items to the "executableitem" namespace by asking the ExecutableItems
 * manager for the item behind a stack or an id. An id can be built into a single stack either for
 * a given player or with no player. The hook keeps no state, so init, load and unload are empty
 * and reload only calls the last two.
 */
package com.norsavo.phoenixcrates.sdk.hooks.executableitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;
import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;

import java.util.Optional;

import lombok.NonNull;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ExecutableItemsProvider extends ServerHook implements NamespacedItemHook {

    protected ExecutableItemsProvider() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    @Override
    public String getNamespace() {
        return "executableitem";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        Optional<ExecutableItemInterface> optional = ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(itemStack);
        // Stacks that are not ExecutableItems give an empty Optional and therefore a null id.
        if(!optional.isPresent()) return null;
        ExecutableItemInterface item = optional.get();
        return item.getId();
    }

    /**
     * This player-aware overload is extra to the NamespacedItemHook contract and passes the player
     * into buildItem so the stack is built for them.
     */
    public @Nullable ItemStack getItemFromId(@NonNull Player player, @NonNull String id) {
        // These explicit checks match Lombok's @NonNull and throw NullPointerException naming the
        // parameter before any API call.
        if (player == null)  {
            throw new NullPointerException("player is marked non-null but is null");
        }
        if (id == null)  {
            throw new NullPointerException("id is marked non-null but is null");
        }
        Optional<ExecutableItemInterface> optional = ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(id);
        if(!optional.isPresent()) return null;
        ExecutableItemInterface item = optional.get();
        // The amount is fixed at 1 and the middle argument is left empty.
        return item.buildItem(1, Optional.empty(), Optional.of(player));
    }

    @Override
    public @Nullable ItemStack getItemFromId(@NonNull String id) {
        if (id == null) {
            throw new NullPointerException("id is marked non-null but is null");
        }
        Optional<ExecutableItemInterface> optional = ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(id);
        if (!optional.isPresent()) return null;
        ExecutableItemInterface item = optional.get();
        // This overload is the same as the player one with no player, so a namespace lookup builds
        // a stack of 1 with both optionals empty.
        return item.buildItem(1, Optional.empty(), Optional.empty());
    }
}
