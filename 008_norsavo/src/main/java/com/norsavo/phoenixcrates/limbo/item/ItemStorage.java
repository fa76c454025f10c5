/*
 * Stores items under scoped identifiers and resolves "scope:item" reference strings back to
 * ItemStacks. The crate type scopes are searched first, then the key scopes, then any scopes
 * registered at runtime. storeItem builds an identifier from a plugin hook id or from the display
 * name. It saves a one-item copy under that identifier and writes the resulting reference back
 * onto the CustomItem.
 */
package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

public class ItemStorage {

    /**
     * Runtime-registered scopes are searched in the order they were registered. A List allows
     * duplicates, and remove drops only the first match.
     */
    private final List<ItemStorageScope> additionalScopes = new ArrayList<>();

    public void registerScope(ItemStorageScope scope) {
        this.additionalScopes.add(scope);
    }

    public void unregisterScope(ItemStorageScope scope) {
        this.additionalScopes.remove(scope);
    }

    /**
     * Returns null for a null, blank or malformed reference, and also when no scope holds the item
     * id.
     */
    public ItemStack getItemByReference(String reference) {
        if (reference == null || reference.trim().isEmpty())
            return null;

        Reference parsedReference = parseScopedReference(reference);
        if (parsedReference == null)
            return null;

        // This lookup order means a crate type wins over a key or an extra scope that uses the
        // same scope id.
        ItemStack crateScopedItem = findItemInCrateScope(parsedReference.scopeId, parsedReference.itemId);
        if (crateScopedItem != null)
            return crateScopedItem;

        ItemStack keyScopedItem = findItemInKeyScope(parsedReference.scopeId, parsedReference.itemId);
        if (keyScopedItem != null)
            return keyScopedItem;

        return findItemInAdditionalScopes(parsedReference.scopeId, parsedReference.itemId);
    }

    /**
     * The first hook in this order that recognises the stack supplies the identifier, for example
     * "nexo:ruby".
     */
    private static final String[] HOOK_PRIORITY = {
        "nexo", "itemsadder", "craftengine",
        "mythicitem", "mmoitem", "hdb", "executableitem"
    };

    /**
     * Stores a copy of the item in the given scope and sets the resulting reference as the item's storage id.
     *
     * @param item item to store
     * @param storage id storage
     */
    public void storeItem(CustomItem item, ItemStorageScope storage) {
        Validate.notNull(storage, "storage cannot be null");
        // Requires item.isItemStack() to be true, otherwise Validate throws
        // IllegalArgumentException.
        Validate.isTrue(item.isItemStack(), "Item already contains storage id");

        ItemStack stack = CustomItem.unsafe().getItemStack(item);
        String baseIdentifier = null;

        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();

        for (String namespace : HOOK_PRIORITY) {
            NamespacedItemHook hook = plugin.getHookRegistry().getNamespacedHook(namespace);
            if (hook != null) {
                String id = hook.getIdFromItem(stack);
                if (id != null) {
                    baseIdentifier = namespace + ":" + id;
                    break;
                }
            }
        }

        if (baseIdentifier == null) {
            baseIdentifier = ItemBuilder.of(stack).getDisplayName();
        }

        // Colours are stripped before the character filter. Otherwise the filter would remove the
        // section sign but keep the code letter. For example, a golden-coloured name "Golden
        // Sword" becomes "golden_sword".
        baseIdentifier = baseIdentifier.replace(" ", "_");
        baseIdentifier = ChatColor.stripColor(baseIdentifier);
        baseIdentifier = baseIdentifier.replaceAll("[^a-zA-Z0-9_:]", "");
        baseIdentifier = baseIdentifier.toLowerCase();

        // A name left empty, or made only of underscores and colons, falls back to the material
        // name, for example "diamond_sword".
        if (isInvalidIdentifier(baseIdentifier)) {
            baseIdentifier = stack.getType().name().toLowerCase();
        }

        String reference = storeClone(storage, baseIdentifier, stack);
        CustomItem.unsafe().setStorageId(item, reference);
    }

    private ItemStack findItemInCrateScope(String scopeId, String itemId) {
        CrateType crateType = Crates.getCratesManager().getTypeByStorageScopeId(scopeId);
        return getScopedItem(crateType, itemId);
    }

    private ItemStack findItemInAdditionalScopes(String scopeId, String itemId) {
        for (ItemStorageScope scope : additionalScopes) {
            // The first scope with a matching id answers, even when it lacks the item. Later
            // scopes with the same id are never consulted.
            if (scope.getStorageScopeId() == null || !scope.getStorageScopeId().equals(scopeId))
                continue;
            return getScopedItem(scope, itemId);
        }
        return null;
    }

    private ItemStack findItemInKeyScope(String scopeId, String itemId) {
        Key key = Crates.getKeysManager().getKeyByStorageScopeId(scopeId);
        return getScopedItem(key, itemId);
    }

    private ItemStack getScopedItem(ItemStorageScope scope, String itemId) {
        if (scope == null) {
            return null;
        }

        return scope.getInternalStorageItems().get(itemId);
    }

    private String storeClone(ItemStorageScope storage, String baseIdentifier, ItemStack sourceStack) {
        Map<String, ItemStack> scopedItems = storage.getInternalStorageItems();
        String identifier = baseIdentifier;
        int counter = 1;

        // A taken identifier is reused when it holds a similar item, so storing the same item
        // twice returns the same reference. Otherwise suffixes are tried in turn: "sword", then
        // "sword1", then "sword2". A key mapped to null also counts as taken.
        while (scopedItems.containsKey(identifier)) {
            ItemStack cached = scopedItems.get(identifier);
            if (cached != null && cached.isSimilar(sourceStack)) {
                return storage.getStorageScopeId() + ":" + identifier;
            }

            identifier = baseIdentifier + counter;
            counter++;
        }

        ItemStack clone = sourceStack.clone();
        // The stored copy always has amount 1, whatever the source stack holds.
        clone.setAmount(1);
        scopedItems.put(identifier, clone);
        return storage.getStorageScopeId() + ":" + identifier;
    }

    private boolean isInvalidIdentifier(String identifier) {
        if (identifier == null || identifier.isEmpty())
            return true;

        String normalized = identifier.replace("_", "").replace(":", "");
        return normalized.isEmpty();
    }

    private Reference parseScopedReference(String reference) {
        // Splits at the first colon, so "crate1:nexo:ruby" gives scope "crate1" and item
        // "nexo:ruby". Returns null when there is no colon, the colon comes first, or nothing
        // follows it.
        int index = reference.indexOf(':');
        if (index <= 0 || index >= reference.length() - 1)
            return null;

        String scope = reference.substring(0, index).trim();
        String itemId = reference.substring(index + 1);
        // Only the scope is trimmed, so " :ruby" is rejected, while spaces inside the item id are
        // kept.
        if (scope.isEmpty() || itemId.isEmpty())
            return null;

        return new Reference(scope, itemId);
    }

    private static class Reference {
        private final String scopeId;
        private final String itemId;

        private Reference(String scopeId, String itemId) {
            this.scopeId = scopeId;
            this.itemId = itemId;
        }
    }
}
