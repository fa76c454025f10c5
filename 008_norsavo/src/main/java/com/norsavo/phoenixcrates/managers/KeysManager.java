/*
 * Keeps the in-memory set of crate keys. Each key is paired with a ConfigurationWorker bound to
 * "keys/<name>.yml" under the plugin's data folder. Queued saves go through an
 * AsyncQueueMultiWorker that is opened on load and closed on unload. Reloading can also be split
 * in two: prepareReload closes the worker and reads the files into a separate list, and
 * applyReload then swaps the live set and reopens the worker. In the LITE edition only the first
 * five files in sorted order are loaded, and the rest are kept as lowercased skipped identifiers
 * so that a new key cannot claim their names.
 */
package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.managers.keys.CachedKey;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * The Keys Manager implementation
 */
@Getter
public class KeysManager implements com.norsavo.phoenixcrates.api.managers.KeysManager {
    private final PhoenixCrates plugin;
    @Getter(AccessLevel.PRIVATE)
    private final Set<CachedKey> keys = new LinkedHashSet<>();
    /** Free version key cap. */
    private static final int LITE_KEY_LIMIT = 5;
    private final AsyncQueueMultiWorker filesWorker;
    /** Identifiers present on disk but not loaded by the free version. */
    private volatile Set<String> skippedIdentifiers = Collections.emptySet();

    public KeysManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.filesWorker = new AsyncQueueMultiWorker(plugin);
    }

    public void load() throws Exception {
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    public void reload() throws Exception {
        // Closes the worker and empties the set, then reopens the worker and reads the folder
        // again.
        this.unload();
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    /**
     * Reload phase 1: stop saves and read the key files
     * into a fresh list without touching the live set.
     */
    public List<CachedKey> prepareReload() throws Exception {
        // The worker stays closed until applyReload, so a caller must follow this with applyReload
        // to resume saving.
        this.filesWorker.close();
        return this.readKeysFromFolder();
    }

    /**
     * Reload phase 2: replaces the live key set and reopens the
     * save worker.
     */
    public synchronized void applyReload(List<CachedKey> prepared) {
        // The prepared list fully replaces the live set; no previous entries are kept.
        this.keys.clear();
        this.keys.addAll(prepared);
        this.filesWorker.open();
    }

    public void unload() throws Exception {
        this.filesWorker.close();
        this.keys.clear();
    }

    /**
     * Gets all the registered keys.
     */
    @Override
    @NotNull
    public List<Key> getRegisteredKeys() {
        // Builds a new list on each call, so changes to it do not affect the live set.
        List<Key> registeredKeys = new ArrayList<>(this.keys.size());
        for (CachedKey cachedKey : this.keys) {
            registeredKeys.add(cachedKey.getKey());
        }
        return registeredKeys;
    }

    @Override
    public int countRegisteredKeys() {
        return this.keys.size();
    }

    @Override
    @NotNull
    public Set<String> getKeysIdentifier() {
        return this.keys.stream()
                .map(c -> c.getKey().getIdentifier())
                .collect(Collectors.toSet());
    }

    @Override
    public Key getKeyByIdentifier(String key) {
        // Compares ignoring case, so "Example1" finds a key with identifier "example1"; returns
        // null when nothing matches.
        return this.keys.stream()
                .map(CachedKey::getKey)
                .filter(t -> t.getIdentifier().equalsIgnoreCase(key))
                .findFirst()
                .orElse(null);
    }

    /** True if {@code identifier} has a file on disk that the free version skipped. */
    public boolean isSkippedIdentifier(String identifier) {
        // Skipped names are stored lowercased with Locale.ROOT, so the query is lowercased the
        // same way; a null identifier returns false.
        return identifier != null && this.skippedIdentifiers.contains(identifier.toLowerCase(Locale.ROOT));
    }

    /** True if {@code identifier} is loaded or was skipped by the free version. */
    public boolean isIdentifierTaken(String identifier) {
        return this.getKeyByIdentifier(identifier) != null || this.isSkippedIdentifier(identifier);
    }

    public void saveKey(Key type) {
        // The key must already be registered, because the queued save is found through its cached
        // entry.
        this.filesWorker.queueSave(this.getCachedKeyOrNull(type.getIdentifier()).getConfigurationWorker());
    }

    public CachedKey getCachedKeyOrNull(String identifier) {
        synchronized (this.keys) {
            return this.keys.stream().filter(c -> c.getKey().getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
        }
    }

    public Key getKeyByStorageScopeId(String scopeId) {
        // A null or blank scope id returns null without scanning.
        if (scopeId == null || scopeId.trim().isEmpty()) {
            return null;
        }
        synchronized (this.keys) {
            return this.keys.stream()
                    .map(CachedKey::getKey)
                    .filter(key -> key instanceof ItemStorageScope)
                    .filter(key -> scopeId.equalsIgnoreCase(key.getStorageScopeId()))
                    .findFirst()
                    .orElse(null);
        }
    }

    public void registerKey(Key key, boolean createFile) throws Exception {
        // Registering an identifier that is already loaded, in any case, returns without changing
        // anything.
        if (this.getCachedKeyOrNull(key.getIdentifier()) != null) return;
        // Throws so that a new key cannot overwrite a file that the free version did not load.
        if (this.isSkippedIdentifier(key.getIdentifier())) {
            throw new IllegalStateException("The key \"" + key.getIdentifier() + "\" already has a file that the free version does not load");
        }
        this.keys.add(this.createCache(key, key.getIdentifier()));
        // Without createFile, the key exists only in memory until a later saveKey.
        if (createFile) this.saveKey(key);
        key.markRegistered();
    }

    @Deprecated
    private CachedKey createCache(Key key, String fileName) throws ErrorException {
        // The file path comes from the given name, and BaseItemAdapter is added to the worker
        // before any load or save.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(this.plugin, key, null, "keys/" + fileName + ".yml");
        configurationWorker.registerAdapter(new BaseItemAdapter());
        return new CachedKey(configurationWorker, key);
    }

    public void unregisterCrateKey(Key key, boolean eraseFile) {
        CachedKey cache = this.getCachedKeyOrNull(key.getIdentifier());
        if (cache == null) {
            return;
        }
        key.unmarkRegistered();
        this.keys.remove(cache);
        // The file is deleted only on request, and the key is removed from the set either way.
        if (eraseFile) {
            cache.getConfigurationWorker().getConfigurationFile().delete();
        }
    }

    private synchronized void loadKeysFromFolder() throws Exception {
        // Clearing first means the set is left empty if reading throws.
        this.keys.clear();
        this.keys.addAll(this.readKeysFromFolder());
    }

    /** Reads and loads the key files into a fresh list without touching the live set. */
    private List<CachedKey> readKeysFromFolder() throws Exception {
        List<CachedKey> loadedKeys = new ArrayList<>();
        File keysFolder = new File(this.plugin.getDataFolder(), "keys");

        // A missing or empty folder is created and seeded with three example keys that are saved
        // to disk right away.
        if (!keysFolder.exists() || keysFolder.listFiles().length == 0) {
            keysFolder.mkdirs();
            loadedKeys.add(this.createExample(new Key(
                    true, "example1", false, true, BaseItem.from(Material.TRIPWIRE_HOOK)
                    .setCustomName("&aExample #1 Crate Key")
                    .setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!"))
            ));
            loadedKeys.add(this.createExample(new Key(
                    true, "example2", false, true, BaseItem.from(Material.TRIPWIRE_HOOK)
                    .setCustomName("&aExample #2 Crate Key")
                    .setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!"))
            ));
            loadedKeys.add(this.createExample(new Key(
                    true, "example3", false, true, BaseItem.from(Material.TRIPWIRE_HOOK)
                    .setCustomName("&aExample #3 Crate Key")
                    .setCustomLore("&7This is a lore line", "", "&eUse this key in &6%crate%&e!"))
            ));
            // No real files were found, so nothing counts as skipped.
            this.skippedIdentifiers = Collections.emptySet();
            return loadedKeys;
        }

        boolean limited = this.plugin.getEdition() == Edition.LITE;
        List<String> skipped = new ArrayList<>();
        int loaded = 0;

        for (File file : CratesManager.sortedYamlFiles(keysFolder)) {
            String name = FileUtil.getNameWithoutExtension(file.getName());

            // The counter rises only in LITE and before the comparison: the sixth file makes it 6
            // > 5 and is skipped, and so is every later file. In other editions the &&
            // short-circuits and all files load.
            if (limited && ++loaded > LITE_KEY_LIMIT) {
                skipped.add(name);
                continue;
            }

            // Starts from an empty Key that the worker's load fills from the file.
            Key key = new Key();
            CachedKey cachedKey = this.createCache(key, name);
            cachedKey.getConfigurationWorker().load();
            key.markRegistered();
            loadedKeys.add(cachedKey);
        }

        CratesManager.warnSkipped("key", LITE_KEY_LIMIT, skipped);
        // Stored lowercased so that isSkippedIdentifier can match names in any case.
        this.skippedIdentifiers = CratesManager.lowerCased(skipped);
        return loadedKeys;
    }

    private CachedKey createExample(Key key) throws ErrorException {
        CachedKey cachedKey = this.createCache(key, key.getIdentifier());
        // Saved straight through the worker rather than queued, so the example file exists before
        // the method returns.
        cachedKey.getConfigurationWorker().save();
        key.markRegistered();

        return cachedKey;
    }
}
