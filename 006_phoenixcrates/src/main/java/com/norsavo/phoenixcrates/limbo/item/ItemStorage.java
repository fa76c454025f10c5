/*
 * Keeps a legacy map of item stacks under the "items" path of "internal_storage.yml" and resolves
 * item references against crate-type scopes, key scopes and that map. storeItem turns a CustomItem
 * that holds a raw stack into a scoped reference: it takes an id from the first enabled item hook
 * that recognises the stack, else from the display name. It then sanitises that id, stores a
 * one-count clone in the scope's internal map and writes "scope:id" back onto the item. load and
 * reload both open and validate the configuration worker, and unload closes it.
 */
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
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

public class ItemStorage {

    /**
     * The same instance is passed to the worker in the constructor, so this is the object the
     * worker operates on.
     */
    private StorageConfiguration configuration = new StorageConfiguration();
    private AsyncQueueConfigurationWorker configurationWorker;

    public class StorageConfiguration extends Configuration {

        /**
         * LinkedHashMap keeps entries in insertion order.
         */
        @ConfigField(path = "items")
        private Map<String, ItemStack> legacyItems = new LinkedHashMap<>();

        @Override
        public StorageConfiguration clone() {
            // Each stack is cloned, so changing a stack in the copy leaves this configuration's
            // stacks untouched.
            StorageConfiguration clone = new StorageConfiguration();
            for (Map.Entry<String, ItemStack> entry : this.legacyItems.entrySet()) {
                clone.legacyItems.put(entry.getKey(), entry.getValue().clone());
            }
            return clone;
        }

    }

    public ItemStorage(PhoenixCrates plugin) {
        // Only builds the worker; the file is opened later by load or reload.
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, null, "internal_storage.yml");
    }

    public ItemStack getLegacyItemBy(String id) {
        // Returns null for an unknown id; the lookup goes through the read-only view.
        return this.getLegacyItems().get(id);
    }

    /**
     * Resolves an item from a namespaced storage reference.
     *
     * <p>Reference format: {@code <scope-id>:<item-id>}.
     * Scope resolution order:
     * <ol>
     *     <li>crate type scope id</li>
     *     <li>key scope id</li>
     *     <li>legacy storage fallback</li>
     * </ol>
     */
    public ItemStack getItemByReference(String reference) {
        // A null or blank reference resolves to null before any parsing.
        if (reference == null || reference.trim().isEmpty()) {
            return null;
        }

        // "crate1:gem" parses to scope "crate1" and item "gem"; "gem", ":gem" and "crate1:" parse
        // to null, and the whole string is looked up in the legacy map.
        Reference parsedReference = parseScopedReference(reference);
        if (parsedReference == null) {
            // Unscoped references are looked up in the legacy storage.
            return this.getLegacyItemBy(reference);
        }

        // Crate scopes are checked before key scopes, so a crate type and a key with the same
        // scope id resolve to the crate's item.
        ItemStack cratesMatch = findItemInCrateScope(parsedReference.scopeId, parsedReference.itemId);
        if (cratesMatch != null) {
            return cratesMatch;
        }

        ItemStack keysMatch = findItemInKeyScope(parsedReference.scopeId, parsedReference.itemId);
        if (keysMatch != null) {
            return keysMatch;
        }

        // Fall back to the legacy storage using the item id alone.
        return this.getLegacyItemBy(parsedReference.itemId);
    }
    public void storeItem(CustomItem item, ItemStorageScope storage) {
        // Both checks throw IllegalArgumentException: storage must be non-null and the item must
        // still hold a stack rather than a reference.
        Validate.notNull(storage, "storage cannot be null");
        Validate.isTrue(item.isItemStack(), "Item already contains storage id");
        ItemStack stack = CustomItem.unsafe().getItemStack(item);
        String baseIdentifier = null;
        // Hooks are tried in a fixed order (Nexo, ItemsAdder, MythicItems, MMOItems, HeadDatabase,
        // ExecutableItems), and the first to return a non-null id wins, with its prefix.
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
        if (plugin.getHookRegistry().isHookEnabled(NexoHookProvider.class)) {
            NexoProvider provider = plugin.getHookRegistry().getHook(NexoProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "nexo:" + id;
            }
        }

        if (baseIdentifier == null && plugin.getHookRegistry().isHookEnabled(ItemsAdderHookProvider.class)) {
            ItemsAdderProvider provider = plugin.getHookRegistry().getHook(ItemsAdderProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "itemsadder:" + id;
            }
        }

        if (baseIdentifier == null && plugin.getHookRegistry().isHookEnabled(MythicItemsHookProvider.class)) {
            MythicItemsProvider provider = plugin.getHookRegistry().getHook(MythicItemsProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "mythicitem:" + id;
            }
        }

        if (baseIdentifier == null && plugin.getHookRegistry().isHookEnabled(MMOItemsHookProvider.class)) {
            MMOItemsProvider provider = plugin.getHookRegistry().getHook(MMOItemsProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "mmoitem:" + id;
            }
        }

        if (baseIdentifier == null && plugin.getHookRegistry().isHookEnabled(HeadDatabaseHookProvider.class)) {
            HeadDatabaseProvider provider = plugin.getHookRegistry().getHook(HeadDatabaseProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "hdb:" + id;
            }
        }

        if (baseIdentifier == null && plugin.getHookRegistry().isHookEnabled(ExecutableItemsHookProvider.class)) {
            ExecutableItemsProvider provider = plugin.getHookRegistry().getHook(ExecutableItemsProvider.class);
            String id = provider.getIdFromItem(stack);
            if (id != null) {
                baseIdentifier = "executableitems:" + id;
            }
        }

        if (baseIdentifier == null) {
            baseIdentifier = ItemBuilder.of(stack).getDisplayName();
        }

        // Spaces become underscores before colours are stripped, and colours are stripped before
        // the regex. Otherwise "§6Gold" would lose only the section sign and keep "6". "§6Gold
        // Coin" ends as "gold_coin". The colon survives, so "nexo:ruby" stays whole.
        baseIdentifier = baseIdentifier.replace(" ", "_");
        baseIdentifier = ChatColor.stripColor(baseIdentifier);
        baseIdentifier = baseIdentifier.replaceAll("[^a-zA-Z0-9_:]", "");
        baseIdentifier = baseIdentifier.toLowerCase();

        // An id made only of underscores and colons, or empty, is replaced by the material name,
        // such as "diamond".
        if (isInvalidIdentifier(baseIdentifier)) {
            baseIdentifier = stack.getType().name().toLowerCase();
        }

        // The reference may point to an existing, matching entry rather than a new one.
        String reference = storeClone(storage, baseIdentifier, stack);
        CustomItem.unsafe().setStorageId(item, reference);
    }

    public boolean containsLegacyId(String internalId) {
        // Reads the underlying map directly, not the read-only view.
        return this.configuration.legacyItems.containsKey(internalId);
    }

    public void load() throws Exception {
        configurationWorker.open();
        configurationWorker.validate();
    }

    public void reload() throws Exception {
        configurationWorker.open();
        configurationWorker.validate();
    }

    public void unload() {
        if (configurationWorker != null) {
            configurationWorker.close();
        }
    }

    /**
     * Writes through this view throw UnsupportedOperationException, while later changes to the
     * backing map show through it.
     */
    public Map<String, ItemStack> getLegacyItems() {
        return Collections.unmodifiableMap(this.configuration.legacyItems);
    }

    private ItemStack findItemInCrateScope(String scopeId, String itemId) {
        // An unknown scope id gives a null crate type, which getScopedItem turns into a null
        // result.
        CrateType crateType = Crates.getCratesManager().getTypeByStorageScopeId(scopeId);
        return this.getScopedItem(crateType, itemId);
    }

    private ItemStack findItemInKeyScope(String scopeId, String itemId) {
        Key key = Crates.getKeysManager().getKeyByStorageScopeId(scopeId);
        return this.getScopedItem(key, itemId);
    }

    /**
     * A null scope returns null, so getItemByReference moves on to the next source.
     */
    private ItemStack getScopedItem(ItemStorageScope scope, String itemId) {
        if (scope == null) {
            return null;
        }

        return scope.getInternalStorageItems().get(itemId);
    }
 
    /**
     * Reuses an id whose stored stack isSimilar to the source, which ignores amount. Otherwise it
     * tries suffixed ids until one is free. With "gold_coin" holding a different stack, it tries
     * "gold_coin1", then "gold_coin2", and so on.
     */
    private String storeClone(ItemStorageScope storage, String baseIdentifier, ItemStack sourceStack) {
        Map<String, ItemStack> scopedItems = storage.getInternalStorageItems();
        String identifier = baseIdentifier;
        int counter = 1;

        while (scopedItems.containsKey(identifier)) {
            ItemStack cached = scopedItems.get(identifier);
            // A key mapped to null counts as taken and is skipped.
            if (cached != null && cached.isSimilar(sourceStack)) {
                return storage.getStorageScopeId() + ":" + identifier;
            }

            identifier = baseIdentifier + counter;
            counter++;
        }

        ItemStack clone = sourceStack.clone();
        // Stored clones always have an amount of 1, whatever the source stack's amount.
        clone.setAmount(1);
        scopedItems.put(identifier, clone);
        return storage.getStorageScopeId() + ":" + identifier;
    }

    private boolean isInvalidIdentifier(String identifier) {
        if (identifier == null || identifier.isEmpty()) {
            return true;
        }

        // For example, "_:_" normalises to "" and is invalid.
        String normalized = identifier.replace("_", "").replace(":", "");
        return normalized.isEmpty();
    }

    private Reference parseScopedReference(String reference) {
        // Only the first colon splits, so "a:b:c" gives scope "a" and item "b:c". An index of -1
        // (no colon) or 0 (leading colon) fails, as does a colon in the last position.
        int index = reference.indexOf(':');
        if (index <= 0 || index >= reference.length() - 1) {
            return null;
        }

        // The scope is trimmed and the item id is not, so " :x" fails at the emptiness check.
        String scope = reference.substring(0, index).trim();
        String itemId = reference.substring(index + 1);
        if (scope.isEmpty() || itemId.isEmpty()) {
            return null;
        }

        return new Reference(scope, itemId);
    }

    /**
     * Immutable pair holding the two halves of a parsed scoped reference.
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
