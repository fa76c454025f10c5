package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.keys.CachedKey;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;

/**
 * Manages crate keys, including their loading, caching, and persistence.
 * <p>
 * This class is responsible for handling all operations related to crate keys,
 * such as loading from and saving to storage, caching, and querying for
 * existing keys.
 * </p>
 */
public class KeysManager implements com.norsavo.phoenixcrates.api.managers.KeysManager {

    private final PhoenixCrates plugin;
    /**
     * A linked set keeps insertion order, so getRegisteredKeys lists keys in load or registration
     * order. Every lookup below is a linear scan that compares identifiers ignoring case.
     */
    private final Set<CachedKey> keys = new LinkedHashSet<>();
    private final AsyncQueueMultiWorker filesWorker;

    /**
     * Constructs a new KeysManager.
     *
     * @param plugin The main instance of the PhoenixCrates plugin.
     */
    public KeysManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.filesWorker = new AsyncQueueMultiWorker(plugin);
    }

    /**
     * Loads all crate keys from the 'keys' folder in the plugin's data folder.
     *
     * @throws Exception if an error occurs during loading.
     */
    public void load() throws Exception {
        // The worker is opened before the folder is read because seeding the example keys queues
        // saves through saveKey.
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    /**
     * Reloads all crate keys by unloading existing ones and then loading them
     * again.
     *
     * @throws Exception if an error occurs during reloading.
     */
    public void reload() throws Exception {
        // unload closes the worker and empties the cache, so the worker is opened again before the
        // folder is read.
        this.unload();
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    /**
     * Unloads all keys and closes the file worker.
     *
     * @throws Exception if an error occurs during unloading.
     */
    public void unload() throws Exception {
        this.filesWorker.close();
        this.keys.clear();
    }

    /**
     * Retrieves a list of all registered keys.
     *
     * @return A list of all registered Key instances.
     */
    @Override
    public @NotNull List<Key> getRegisteredKeys() {
        List<Key> registeredKeys = new ArrayList<>(this.keys.size());

        for (CachedKey cachedKey : this.keys) {
            registeredKeys.add(cachedKey.getKey());
        }

        return registeredKeys;
    }

    /**
     * Gets the number of registered keys.
     *
     * @return The total count of registered keys.
     */
    @Override
    public int countRegisteredKeys() {
        return this.keys.size();
    }

    /**
     * Gets a set of all loaded keys identifiers.
     *
     * @return a set of loaded keys identifiers.
     */
    @NotNull
    @Override
    public Set<String> getKeysIdentifier() {
        // The set returned here does not keep the cache's insertion order.
        return this.keys
                .stream()
                .map(c -> c.getKey().getIdentifier())
                .collect(Collectors.toSet());
    }

    /**
     * Retrieves a crate key by its unique identifier.
     *
     * @param key The unique identifier of the key to retrieve.
     * @return The Key instance, or null if not found.
     */
    @Override
    public Key getKeyByIdentifier(String key) {
        // Case is ignored, so "EXAMPLE1" finds "example1", and the first match in insertion order
        // wins. A null identifier matches nothing and yields null.
        return this.keys.stream().map(CachedKey::getKey).filter(t -> t.getIdentifier().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    /**
     * Queues a crate key to be saved to its corresponding file.
     * <p>
     * The key must already be cached.
     * </p>
     *
     * @param type The Key instance to save.
     */
    public void saveKey(Key type) {
        // The key must already be cached. Otherwise the lookup returns null and this call throws a
        // NullPointerException.
        getFilesWorker().queueSave(getCachedKeyOrNull(type.getIdentifier()).getConfigurationWorker());
    }

    /**
     * Retrieves a cached key by its identifier, or null if not found.
     *
     * @param identifier The identifier of the key to retrieve.
     * @return The CachedKey instance, or null if not found.
     */
    public CachedKey getCachedKeyOrNull(String identifier) {
        synchronized (keys) {
            return this.keys.stream().filter(c -> c.getKey().getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
        }
    }

    /**
     * Gets a crate key by linked storage scope id.
     *
     * @param scopeId The storage scope id.
     * @return The key, or null if not found.
     */
    public Key getKeyByStorageScopeId(String scopeId) {
        // A null or blank scope id returns null without scanning the cache.
        if (scopeId == null || scopeId.trim().isEmpty()) {
            return null;
        }

        synchronized (keys) {
            return this.keys
                    .stream()
                    .map(CachedKey::getKey)
                    .filter(key -> key instanceof ItemStorageScope)
                    .filter(key -> scopeId.equalsIgnoreCase(key.getStorageScopeId()))
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * Registers a new crate key.
     * <p>
     * If a key with the same identifier already exists, this method does nothing.
     * The key is cached, and optionally saved to a file.
     * </p>
     *
     * @param key        The Key instance to register.
     * @param createFile If true, the key's configuration file will be created.
     * @throws Exception if an error occurs during registration.
     */
    public void registerKey(Key key, boolean createFile) throws Exception {
        // The duplicate check ignores case, so "Example1" is skipped silently when "example1" is
        // cached, and the skipped key is not marked registered.
        if (getCachedKeyOrNull(key.getIdentifier()) != null)
            return;

        // The key is cached before saveKey runs, because saveKey finds the key's worker through
        // the cache.
        keys.add(createCache(key, key.getIdentifier()));
        if (createFile)
            saveKey(key);
        key.markRegistered();
    }

    /**
     * Creates a CachedKey instance for a given key and file name.
     *
     * @param key      The Key instance to cache.
     * @param fileName The name of the file for the key's configuration.
     * @return A new CachedKey instance.
     * @throws ErrorException if an error occurs during cache creation.
     */
    @Deprecated
    private CachedKey createCache(Key key, String fileName) throws ErrorException {
        // The identifier passed in becomes the file name, so a key named example1 maps to
        // keys/example1.yml.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, key, "key.yml", "keys/" + fileName + ".yml");
        configurationWorker.registerAdapter(new BaseItemAdapter());
        return new CachedKey(configurationWorker, key);
    }

    /**
     * Unregisters a crate key.
     * <p>
     * The key is removed from the cache, and optionally, its configuration file is
     * deleted.
     * </p>
     *
     * @param key       The Key instance to unregister.
     * @param eraseFile If true, the key's configuration file will be deleted.
     */
    public void unregisterCrateKey(Key key, boolean eraseFile) {
        CachedKey cache = getCachedKeyOrNull(key.getIdentifier());
        if (cache == null)
            return;

        // The key leaves the cache whether or not the file is erased, and the result of delete is
        // not checked.
        key.unmarkRegistered();
        this.keys.remove(cache);
        if (eraseFile)
            cache.getConfigurationWorker().getConfigurationFile().delete();
    }

    /**
     * Loads all crate keys from the 'keys' directory.
     * <p>
     * If the directory does not exist or is empty, it creates default example keys.
     * This method is synchronized to prevent concurrent modifications.
     * </p>
     *
     * @throws Exception if an error occurs during loading.
     */
    private synchronized void loadKeysFromFolder() throws Exception {
        // The cache is cleared first so that keys whose files were removed do not survive a
        // reload.
        keys.clear();
        File keysFolder = new File(plugin.getDataFolder(), "keys");
        // A folder holding only subfolders or non-yml files counts as non-empty, so nothing is
        // seeded and nothing is loaded. After seeding, the method returns and does not read back
        // the files it just queued.
        if (!keysFolder.exists() || keysFolder.listFiles().length == 0) {
            keysFolder.mkdirs();
            registerKey(new Key(true, "example1", false, true, BaseItem.from(XMaterial.TRIPWIRE_HOOK).setCustomName("&aExample #1 Crate Key").setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!")), true);
            registerKey(new Key(true, "example2", false, true, BaseItem.from(XMaterial.TRIPWIRE_HOOK).setCustomName("&aExample #2 Crate Key").setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!")), true);
            registerKey(new Key(true, "example3", false, true, BaseItem.from(XMaterial.TRIPWIRE_HOOK).setCustomName("&aExample #3 Crate Key").setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!")), true);
            return;
        }

        // Only .yml files advance the counter, and the sixth and later ones are skipped with a
        // console message. Which five load depends on the order listFiles returns.
        int i = 0;
        for (File file : Objects.requireNonNull(keysFolder.listFiles())) {
            if (!file.isFile()) {
                continue;
            }

            if (!FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                continue;
            }

            String name = FileUtil.getNameWithoutExtension(file.getName());
            if (++i > 5) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Key \"" + name + "\" was not loaded. Maximum amount (5) allowed exceeded for the lite version.");
                continue;
            }

            // The key starts empty and is filled by the worker's load. If a load throws, the rest
            // of the scan stops and the exception propagates.
            Key key = new Key();
            CachedKey cachedKey = createCache(key, name);
            cachedKey.getConfigurationWorker().load();
            key.markRegistered();
            this.keys.add(cachedKey);
        }
    }

    public PhoenixCrates getPlugin() {
        return plugin;
    }

    public AsyncQueueMultiWorker getFilesWorker() {
        return filesWorker;
    }

    private Set<CachedKey> getKeys() {
        return keys;
    }
}
