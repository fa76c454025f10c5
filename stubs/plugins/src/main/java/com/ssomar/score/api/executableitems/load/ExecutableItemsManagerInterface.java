// Stand-in for the ExecutableItems API: finds an executable item by id or from a stack.
package com.ssomar.score.api.executableitems.load;

import com.ssomar.executableitems.ExecutableItems;
import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

/**
 * Both lookups read the catalog on each call and give empty while ExecutableItems is not running.
 */
public class ExecutableItemsManagerInterface {

    public Optional<ExecutableItemInterface> getExecutableItem(String id) {
        ItemCatalog catalog = ExecutableItems.catalog();
        return catalog != null && catalog.has(id) ? Optional.of(new ExecutableItemInterface(catalog, id)) : Optional.empty();
    }

    public Optional<ExecutableItemInterface> getExecutableItem(ItemStack item) {
        ItemCatalog catalog = ExecutableItems.catalog();
        String id = catalog == null ? null : catalog.idOf(item);
        return id == null ? Optional.empty() : Optional.of(new ExecutableItemInterface(catalog, id));
    }
}
