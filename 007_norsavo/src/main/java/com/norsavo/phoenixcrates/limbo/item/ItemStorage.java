package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/**
 * Manages the storage and retrieval of items for the Crates plugin.
 * Supports legacy internal items, namespaced references, and scoped storage.
 */
public class ItemStorage {
    /**
     * Internal configuration for storing legacy items.
     */
    private StorageConfiguration configuration;

    /**
     * Worker for handling asynchronous configuration operations.
     */
    private AsyncQueueConfigurationWorker configurationWorker;

    /**
     * Configuration class for storing items.
     */
    public class StorageConfiguration extends Configuration {
        /**
         * Keys are unscoped IDs. Scoped references fall back here using only the part after the
         * first colon.
         */
        @ConfigField(path = "items")
        private Map<String, ItemStack> legacyItems = new LinkedHashMap<>();

        @Override
        public StorageConfiguration clone() {
            final StorageConfiguration clone = new StorageConfiguration();
            // Each stack is cloned so the copy can be edited without touching the live map.
            for (Map.Entry<String, ItemStack> entry : this.legacyItems.entrySet()) {
                clone.legacyItems.put(entry.getKey(), entry.getValue().clone());
            }
            return clone;
        }
    }

    /**
     * List of additional storage scopes.
     */
    private final List<ItemStorageScope> additionalScopes = new ArrayList<>();

    /**
     * Constructs an ItemStorage instance and initializes the configuration worker.
     *
     * @param plugin The PhoenixCrates plugin instance
     */
    public ItemStorage(PhoenixCrates plugin) {
        this.configuration = new StorageConfiguration();
        // The worker receives this exact configuration instance and the file name
        // internal_storage.yml.
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, null, "internal_storage.yml");
    }

    /**
     * Retrieves a legacy item by its ID.
     *
     * @param id The ID of the legacy item
     * @return The ItemStack, or null if not found
     */
    public ItemStack getLegacyItemBy(String id) {
        return getLegacyItems().get(id);
    }

    /**
     * Registers a new item storage scope.
     *
     * @param scope The scope to register
     */
    public void registerScope(ItemStorageScope scope) {
        // Duplicates are not checked. Registration order decides which scope answers when two
        // scopes share an ID.
        additionalScopes.add(scope);
    }

    /**
     * Unregisters an item storage scope.
     *
     * @param scope The scope to unregister
     */
    public void unregisterScope(ItemStorageScope scope) {
        // This removes the first registered scope equal to the argument.
        additionalScopes.remove(scope);
    }

    /**
     * Determines the ItemStack associated with a specified reference.
     *
     * @param reference The reference string
     * @return The ItemStack if found, otherwise null
     */
    public ItemStack getItemByReference(String reference) {
        // Null, empty or whitespace-only references resolve to nothing.
        if (reference == null || reference.trim().isEmpty()) {
            return null;
        }

        Reference scopedReference = parseScopedReference(reference);

        // For "scope:item", the lookup order is crate types, then keys, then additional scopes,
        // and finally the legacy map by item ID alone. For example, "crate1:gem" falls back to the
        // legacy entry "gem".
        if (scopedReference != null) {
            ItemStack item = findItemInCrateScope(scopedReference.scopeId, scopedReference.itemId);
            if (item != null) {
                return item;
            }

            item = findItemInKeyScope(scopedReference.scopeId, scopedReference.itemId);
            if (item != null) {
                return item;
            }

            item = findItemInAdditionalScopes(scopedReference.scopeId, scopedReference.itemId);
            if (item != null) {
                return item;
            }

            return getLegacyItemBy(scopedReference.itemId);
        }

        // Without a usable colon, the whole string is treated as a legacy ID.
        return getLegacyItemBy(reference);
    }

    // ----------------------------------------------------------
    // Internal helpers
    // ----------------------------------------------------------

    // Hook priority order used when deriving a stable identifier from an ItemStack.
    // The first hook that returns a non-null identifier wins.
    private static final String[] HOOK_PRIORITY = {
        "nexo",
        "itemsadder",
        "craftengine",
        "mythicitem",
        "mmoitem",
        "hdb",
        "executableitem",
    };

    /**
     * Stores the ItemStack of a CustomItem in the given scope and turns the CustomItem into a reference to it.
     *
     * Identifier resolution order (first match wins):
     *   1. nexo:<id>
     *   2. itemsadder:<id>
     *   3. craftengine:<id>
     *   4. mythicitem:<id>
     *   5. mmoitem:<id>
     *   6. hdb:<id>
     *   7. executableitem:<id>
     *   8. Sanitised display name
     *   9. Material name (last resort)
     *
     * @param customItem CustomItem holding an ItemStack
     * @param storageScope The scope to store the item in
     */
    @SuppressWarnings("deprecation")
    public void storeItem(CustomItem customItem, ItemStorageScope storageScope) {
        Validate.notNull(storageScope, "storage cannot be null");
        Validate.isTrue(customItem.isItemStack(), "Item already contains storage id");

        // This is the live stack held by the CustomItem, not a copy; storeClone stores its own
        // clone.
        ItemStack itemStack = CustomItem.unsafe().getItemStack(customItem);
        String baseIdentifier = null;
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();

        // ----------------------------------------------------------
        // Iterate hooks in priority order — first non-null wins
        // ----------------------------------------------------------
        for (String hookId : HOOK_PRIORITY) {
            NamespacedItemHook hook = plugin.getHookRegistry().getNamespacedHook(hookId);
            // Hooks for plugins that are not present are skipped.
            if (hook == null) continue;

            String id = hook.getIdFromItem(itemStack);
            if (id != null) {
                baseIdentifier = hookId + ":" + id;
                break;
            }
        }

        // Fallback: sanitised display name
        if (baseIdentifier == null) {
            baseIdentifier = ItemBuilder.of(itemStack).getDisplayName();
        }

        // Sanitise — keep only letters, digits, underscores and colons
        baseIdentifier = baseIdentifier.replace(" ", "_");
        // Spaces become underscores before colour codes are stripped, and stripping must come
        // before the regex, otherwise only the § would be dropped and the code letter kept. For
        // example, "§aFire Sword" becomes "fire_sword", not "afire_sword". Hook identifiers pass
        // through the same steps, so "nexo:Ruby Sword" becomes "nexo:ruby_sword".
        baseIdentifier = ChatColor.stripColor(baseIdentifier);
        baseIdentifier = baseIdentifier.replaceAll("[^a-zA-Z0-9_:]", "");
        baseIdentifier = baseIdentifier.toLowerCase();

        // Final fallback: material name
        if (isInvalidIdentifier(baseIdentifier)) {
            // This is reached when nothing but underscores and colons survive. For example, a name
            // made only of symbols becomes the material name, such as "diamond_sword".
            baseIdentifier = itemStack.getType().name().toLowerCase();
        }

        // The returned reference is "<scopeId>:<identifier>". A hook identifier keeps its own
        // colon, as in "crate1:nexo:ruby_sword", which still resolves because references split at
        // the first colon.
        String storedReference = storeClone(
            storageScope,
            baseIdentifier,
            itemStack
        );

        // Link back to CustomItem as reference
        CustomItem.unsafe().setStorageId(customItem, storedReference);
    }

    /**
     * Checks if a legacy item ID exists.
     *
     * @param internalId The legacy item ID
     * @return True if the ID exists, otherwise false
     */
    public boolean containsLegacyId(String internalId) {
        return this.configuration.legacyItems.containsKey(internalId);
    }

    /**
     * Loads the item storage configuration.
     *
     * @throws Exception If loading fails
     */
    public void load() throws Exception {
        // load() and reload() run the same steps: open the file, then validate it.
        this.configurationWorker.open();
        this.configurationWorker.validate();
    }

    /**
     * Reloads the item storage configuration.
     *
     * @throws Exception If reloading fails
     */
    public void reload() throws Exception {
        this.configurationWorker.open();
        this.configurationWorker.validate();
    }

    /**
     * Unloads the item storage configuration.
     */
    public void unload() {
        if (this.configurationWorker != null) {
            this.configurationWorker.close();
        }
    }

    /**
     * Retrieves an unmodifiable map of legacy items.
     *
     * @return The legacy items map
     */
    public Map<String, ItemStack> getLegacyItems() {
        // This is a read-only view of the live map, so later changes to the storage show through
        // it.
        return Collections.unmodifiableMap(configuration.legacyItems);
    }

    // Helpers

    private ItemStack findItemInCrateScope(String scopeId, String itemId) {
        CrateType crateType = Crates.getCratesManager().getTypeByStorageScopeId(scopeId);

        return getScopedItem(crateType, itemId);
    }

    private ItemStack findItemInAdditionalScopes(String scopeId, String itemId) {
        for (ItemStorageScope scope : additionalScopes) {
            // Scopes without an ID are skipped. The first matching scope answers even when it
            // returns null, so later scopes with the same ID are never tried.
            if (scope.getStorageScopeId() == null ||
                    !scope.getStorageScopeId().equals(scopeId)) continue;

            return getScopedItem(scope, itemId);
        }

        return null;
    }

    private ItemStack findItemInKeyScope(String scopeId, String itemId) {
        Key key = Crates.getKeysManager().getKeyByStorageScopeId(scopeId);

        return getScopedItem(key, itemId);
    }

    private ItemStack getScopedItem(ItemStorageScope scope, String itemId) {
        // The scope is null when no crate type or key owns the scope ID.
        if (scope == null) return null;

        Map<String, ItemStack> items = scope.getInternalStorageItems();

        return items.get(itemId);
    }

    private String storeClone(ItemStorageScope itemStorageScope, String baseIdentifier, ItemStack sourceStack) {
        // New entries are put straight into this map, so the scope must return its own mutable
        // map.
        Map<String, ItemStack> storageItems = itemStorageScope.getInternalStorageItems();
        String identifier = baseIdentifier;
        int counter = 1;

        // An existing entry whose stack is similar is reused, and Bukkit's isSimilar ignores
        // amount. Otherwise numbered names are tried in turn, such as "gem", "gem1", "gem2", with
        // no separator before the number.
        while (storageItems.containsKey(identifier)) {
            ItemStack cached = storageItems.get(identifier);

            if (cached != null && cached.isSimilar(sourceStack)) {
                return itemStorageScope.getStorageScopeId() + ":" + identifier;
            }

            identifier = baseIdentifier + counter;
            counter++;
        }

        ItemStack itemClone = sourceStack.clone();
        // Stored copies always have amount 1; the original amount stays on the CustomItem's custom
        // amount.
        itemClone.setAmount(1);

        storageItems.put(identifier, itemClone);
        return itemStorageScope.getStorageScopeId() + ":" + identifier;
    }

    /**
     * Determines whether the provided identifier is invalid.
     *
     * @param identifier The identifier to check
     * @return True if the identifier is invalid, otherwise false
     */
    private boolean isInvalidIdentifier(String identifier) {
        if (identifier == null || identifier.isEmpty()) return true;

        // Identifiers made only of underscores and colons, such as "_:_", count as invalid.
        return identifier.replace("_", "").replace(":", "").isEmpty();
    }

    /**
     * Parses a scoped reference into its components.
     *
     * @param reference The reference string
     * @return The parsed Reference object, or null if invalid
     */
    private Reference parseScopedReference(String reference) {
        int separatorIndex = reference.indexOf(':');
        // This rejects a missing colon, a leading colon at index 0, and a trailing colon. Only the
        // first colon splits, so item IDs may themselves contain colons.
        if (separatorIndex <= 0 || separatorIndex >= reference.length() - 1) {
            return null;
        }

        // The scope ID is trimmed but the item ID is not, so " :gem" yields an empty scope and is
        // rejected.
        String scopeId = reference.substring(0, separatorIndex).trim();
        String itemId = reference.substring(separatorIndex + 1);
        if (scopeId.isEmpty() || itemId.isEmpty()) {
            return null;
        }

        return new Reference(scopeId, itemId);
    }

    /**
     * Represents a scoped reference with scope ID and item ID.
     */
    private static class Reference {
        private final String scopeId;
        private final String itemId;

        private Reference(String scopeId, String itemId) {
            this.scopeId = scopeId;
            this.itemId = itemId;
        }
    }
}
