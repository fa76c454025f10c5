/*
 * Holds the registered crate keys in memory, pairing each one with a ConfigurationWorker bound to
 * `keys/<identifier>.yml`, and queues file saves on an asynchronous multi-worker. `load` opens the
 * worker and reads the keys folder. `reload` first does what `unload` does, closing the worker and
 * emptying the cache, and then loads again. Lookups compare identifiers without regard to case and
 * scan the whole set in order. If the folder is missing or has no files, three example keys are
 * created and saved; otherwise each `.yml` file becomes a key, with the Lite edition keeping at
 * most five and deleting the rest.
 */
package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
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

import lombok.AccessLevel;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;

public class KeysManager implements com.norsavo.phoenixcrates.api.managers.KeysManager {

    @Getter private final PhoenixCrates plugin;
    @Getter private final AsyncQueueMultiWorker filesWorker;
    /**
     * LinkedHashSet keeps insertion order, so `getRegisteredKeys` and first-match lookups follow
     * the order in which keys were registered or loaded; `getCachedKeyOrNull` and
     * `getKeyByStorageScopeId` use this set as their lock.
     */
    @Getter(AccessLevel.PRIVATE) private final Set<CachedKey> keys = new LinkedHashSet<>();

    public KeysManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.filesWorker = new AsyncQueueMultiWorker(plugin);
    }

    public void load() throws Exception {
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    public void reload() throws Exception {
        this.unload();
        this.filesWorker.open();
        this.loadKeysFromFolder();
    }

    public void unload() throws Exception {
        this.filesWorker.close();
        this.keys.clear();
    }

    @Override
    public @NotNull List<Key> getRegisteredKeys() {
        // Builds a new list from the cache, so callers changing it do not change the registered
        // set.
        List<Key> registeredKeys = new ArrayList<>(this.keys.size());
        for (CachedKey cachedKey : this.keys)
            registeredKeys.add(cachedKey.getKey());
        return registeredKeys;
    }

    @Override
    public int countRegisteredKeys() {
        return this.keys.size();
    }

    @Override
    public @NotNull Set<String> getKeysIdentifier() {
        // The result is an unordered set of identifiers as written, with the original case kept.
        return this.keys.stream().map(c -> c.getKey().getIdentifier()).collect(Collectors.toSet());
    }

    @Override
    public Key getKeyByIdentifier(String key) {
        return this.keys.stream().map(CachedKey::getKey)
                .filter(t -> t.getIdentifier().equalsIgnoreCase(key))
                .findFirst()
                .orElse(null);
    }

    public void saveKey(Key key) {
        // The key must already be in the cache, because the lookup result is dereferenced
        // directly; the file is written later, when the worker processes the queued save.
        this.filesWorker.queueSave(this.getCachedKeyOrNull(key.getIdentifier()).getConfigurationWorker());
    }

    public CachedKey getCachedKeyOrNull(String identifier) {
        synchronized (this.keys) {
            CachedKey cachedKey = this.keys.stream().filter(c -> c.getKey().getIdentifier().equalsIgnoreCase(identifier))
                    .findFirst()
                    .orElse(null);
            return cachedKey;
        }
    }

    public Key getKeyByStorageScopeId(String uuid) {
        // A null or blank id returns null without scanning or taking the lock.
        if (uuid == null || uuid.trim().isEmpty()) return null;
        synchronized (this.keys) {
            return keys.stream().map(CachedKey::getKey)
                    .filter(key -> key instanceof ItemStorageScope)
                    .filter(key -> uuid.equalsIgnoreCase(key.getStorageScopeId()))
                    .findFirst()
                    .orElse(null);
        }
    }

    public void registerKey(Key key, boolean createFile) throws Exception {
        // A key whose identifier already exists, in any letter case, is ignored: nothing is
        // cached, saved or marked, and the first registration wins.
        if (this.getCachedKeyOrNull(key.getIdentifier()) != null) return;

        // The cache entry must be added before `saveKey`, because `saveKey` finds the worker by
        // looking the identifier up in this set.
        this.keys.add(this.createCache(key, key.getIdentifier()));
        if (createFile) this.saveKey(key);
        key.markRegistered();
    }

    @Deprecated
    private CachedKey createCache(Key key, String fileName) throws ErrorException {
        // The file path comes straight from the name; for example, identifier "example1" gives
        // "keys/example1.yml". The BaseItem adapter lets the worker read and write the key's item.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(this.plugin, key, null, "keys/" + fileName + ".yml");
        configurationWorker.registerAdapter(new BaseItemAdapter());
        return new CachedKey(configurationWorker, key);
    }

    public void unregisterCrateKey(Key key, boolean eraseFile) {
        CachedKey cache = this.getCachedKeyOrNull(key.getIdentifier());
        if (cache == null) return;

        // The key is unmarked and removed from the cache even when its file is kept; when
        // `eraseFile` is set, the result of `delete` is not checked.
        key.unmarkRegistered();
        this.keys.remove(cache);
        if (eraseFile) cache.getConfigurationWorker().getConfigurationFile().delete();
    }

    private synchronized void loadKeysFromFolder() throws Exception {
        // Clearing first means a repeated call rebuilds the set instead of adding duplicates.
        this.keys.clear();
        File keysFolder = new File(this.plugin.getDataFolder(), "keys");
        // A missing folder or an empty one leads to the example branch, and `mkdirs` makes sure
        // the folder exists before the example files are saved into it.
        if (!keysFolder.exists() || keysFolder.listFiles().length == 0) {
            keysFolder.mkdirs();

            // Each example is registered with `createFile` true, so its yml file is queued for
            // writing; the `%crate%` placeholder is left in the lore text.
            this.registerKey(new Key(true,
                    "example1", false, true,
                    BaseItem.from(XMaterial.TRIPWIRE_HOOK)
                            .setCustomName("&aExample #1 Crate Key")
                            .setCustomLore(
                                    "&7This is a lore line",
                                    "",
                                    "&eUse this key in &6%crate%&e!"
                            )
            ), true);
            this.registerKey(new Key(true,
                    "example2", false, true,
                    BaseItem.from(XMaterial.TRIPWIRE_HOOK)
                            .setCustomName("&aExample #2 Crate Key")
                            .setCustomLore(
                                    "&7This is a lore line",
                                    "",
                                    "&eUse this key in &6%crate%&e!"
                            )
            ), true);
            this.registerKey(new Key(true,
                    "example3", false, true,
                    BaseItem.from(XMaterial.TRIPWIRE_HOOK)
                            .setCustomName("&aExample #3 Crate Key")
                            .setCustomLore(
                                    "&7This is a lore line",
                                    "",
                                    "&eUse this key in &6%crate%&e!"
                            )
            ), true);
        } else {
            int loaded = 0;
            boolean limited = this.plugin.getEdition() == Edition.LITE;
            for (File file : Objects.requireNonNull(keysFolder.listFiles())) {
                if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                    String name = FileUtil.getNameWithoutExtension(file.getName());
                    // Only yml files are counted, and outside Lite the short-circuit leaves
                    // `loaded` at 0. In Lite, files one to five load; the sixth makes `loaded` 6,
                    // which is over 5, so it is deleted, as is every later file. Which files
                    // survive depends on the order `listFiles` returns.
                    if (limited && ++loaded > 5) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.RED +"Key \"" + name + "\" was deleted. Maximum amount (5) allowed exceeded for the lite version.");
                        file.delete();
                    } else {
                        // An empty Key is filled from its file by the worker's `load`; the name is
                        // the file name without its extension, so "vip.yml" gives "vip". This path
                        // skips `registerKey`, so no duplicate check or save happens.
                        Key key = new Key();
                        CachedKey cachedKey = createCache(key, name);
                        cachedKey.getConfigurationWorker().load();
                        key.markRegistered();
                        this.keys.add(cachedKey);
                    }
                }
            }
        }
    }
}
