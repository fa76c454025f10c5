/*
 * Keeps the registry of crate types and the crates placed in the world. Crate type files are read
 * from the crates folder, and four example types are written when that folder is empty. Placements
 * are read from locations.yml, and a Crate is built for each placement in a loaded world. Every
 * built crate is indexed both by CrateLocation and by block, and the two indexes are kept in step.
 * The lifecycle is load, reload and unload, plus a staged reload in which prepareReload reads new
 * data while the old crates keep running, and applyReload then swaps it in. createCrate and
 * destroyCrate run on the main thread and update both the in-memory maps and the placement
 * configuration, whose saves are queued on async workers.
 */
package com.norsavo.phoenixcrates.managers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.configurations.adapters.EngineDataConfigAdapter;
import com.norsavo.phoenixcrates.configurations.adapters.OpeningAnimationConfigAdapter;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.configurations.crates.CratesLocationsConfiguration;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.ServerLinks;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.listeners.CrateProtectionListener;
import com.norsavo.phoenixcrates.listeners.CratesListener;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateBlockIndex;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.CachedCrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.tasks.LocationTaskBus;
import com.norsavo.phoenixcrates.managers.tasks.TaskSubscriber;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHookProvider;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class CratesManager implements com.norsavo.phoenixcrates.api.managers.CratesManager {
    /**
     * Base number of crate types for the free edition; liteCrateLimit and liteCrateLoadLimit both
     * start from it.
     */
    public static final int LITE_CRATE_LIMIT = 5;
    /**
     * Extra crate on top of the base limit; liteCrateLimit adds it only when the server is linked,
     * while liteCrateLoadLimit always adds it.
     */
    public static final int LINKED_CRATE_BONUS = 1;

    /**
     * Link-dependent limit: 5 + 1 = 6 when ServerLinks reports linked, otherwise 5.
     */
    public static int liteCrateLimit() {
        return LITE_CRATE_LIMIT + (ServerLinks.isLinked() ? LINKED_CRATE_BONUS : 0);
    }

    /**
     * Always 6, whatever the link state, so readTypesFromFolder can load up to six type files on a
     * free build.
     */
    public static int liteCrateLoadLimit() {
        return LITE_CRATE_LIMIT + LINKED_CRATE_BONUS;
    }

    @Getter
    private final PhoenixCrates plugin;
    @Getter(AccessLevel.PRIVATE)
    private final Set<CachedCrateType> types = new LinkedHashSet<>();

    @Getter
    private final Map<CrateLocation, Crate> crates = new ConcurrentHashMap<>();
    @Getter
    private final Map<CrateLocation, Crate> temporaryCrates = new ConcurrentHashMap<>();

    @Getter
    private final Set<CrateOpeningSession> openingSessions = ConcurrentHashMap.newKeySet();
    @Getter
    private final LocationTaskBus locationTaskBus = new LocationTaskBus();
    @Getter
    private final GlobalRewardStatsTracker globalRewardStatsTracker;

    @Getter
    private final AsyncQueueMultiWorker filesWorker;
    @Getter
    private final CratesLocationsConfiguration locationsConfiguration;
    @Getter
    private final AsyncQueueConfigurationWorker locationsWorker;

    @Getter
    private CratesListener cratesListener;
    @Getter
    private CrateProtectionListener protectionListener;

    @Getter
    private boolean modelEngineAttached;
    @Getter
    private final CrateBlockIndex<Crate> blockIndex = new CrateBlockIndex<>();
    /** Identifiers (lowercase) of crate files that exist but are not loaded on free builds. */
    @Getter
    private volatile Set<String> skippedIdentifiers = Collections.emptySet();

    /**
     * Only builds the workers and the stats tracker; nothing is read from disk until load() is
     * called.
     */
    public CratesManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        filesWorker = new AsyncQueueMultiWorker(plugin);
        this.locationsConfiguration = new CratesLocationsConfiguration();
        locationsWorker = new AsyncQueueConfigurationWorker(
                plugin,
                locationsConfiguration,
                null,
                "locations.yml");
        this.globalRewardStatsTracker = new GlobalRewardStatsTracker(plugin);
    }

    /**
     * Startup order matters: the workers are opened and locations.yml is validated before anything
     * is read. Types are read before crates, because loadCratesFromFile resolves each placement's
     * type by identifier and skips any it cannot find.
     */
    public void load() throws Exception {
        filesWorker.open();
        locationsWorker.open();
        locationsWorker.validate();
        globalRewardStatsTracker.load();
        loadTypesFromFile();
        loadCratesFromFile();
        // Put back crate blocks that are missing from the world.
        for (Crate crate : crates.values())
            crate.restoreBlockIfMissing();

        if (cratesListener == null) {
            cratesListener = new CratesListener(this);
            plugin.getEventBus().registerListener(cratesListener);
        }
        if (protectionListener == null) {
            // The protection listener is handed callbacks rather than the manager: a per-block
            // crate check, a per-chunk check through blockIndex.hasAny, and the per-chunk block
            // restore.
            protectionListener = new CrateProtectionListener(
                    plugin,
                    this::isCrateBlock,
                    blockIndex::hasAny,
                    this::restoreMissingBlocks);
            plugin.getEventBus().registerListener(protectionListener);
        }
        // ModelEngine is attached through a callback the hook registry runs on its load, not
        // immediately.
        plugin.getHookRegistry().onLoad(this::attachModelEngineInteraction);
    }

    /**
     * Only unregisters the two listeners. Crates, workers and stats stay loaded; unload releases
     * those.
     */
    public void shutdown() {
        if (cratesListener != null) {
            plugin.getEventBus().unregisterListener(cratesListener);
            cratesListener = null;
        }
        if (protectionListener != null) {
            plugin.getEventBus().unregisterListener(protectionListener);
            protectionListener = null;
        }
    }

    private void attachModelEngineInteraction() {
        // Returns early if the listener was already added or the ModelEngine hook is not enabled,
        // so only the first successful call registers it.
        if (modelEngineAttached || !plugin.getHookRegistry().isHookEnabled(ModelEngineHookProvider.class))
            return;
        modelEngineAttached = true;
        plugin.getHookRegistry().getHook(ModelEngineHook.class).addInteractionListener((player, baseEntityUuid, leftClick) -> {
            // The field is read when each event fires, so after shutdown has cleared it, model
            // interactions are ignored until load creates a new listener.
            CratesListener listener = cratesListener;
            if (listener != null)
                listener.onPlayerInteractModel(player, baseEntityUuid, leftClick);
        });
    }

    /** True if there is a loaded crate on this block. */
    public boolean isCrateBlock(Block block) {
        return blockIndex.get(block) != null;
    }

    /**
     * Puts the crate into both the location map and the block index; an existing entry at the same
     * location is overwritten in both.
     */
    public void trackCrate(CrateLocation location, Crate crate) {
        crates.put(location, crate);
        blockIndex.add(location.getWorld(), location.getX(), location.getY(), location.getZ(), crate);
    }

    public void untrackCrate(Crate crate) {
        // The two-argument removes only drop entries still mapped to this exact crate, so a
        // replacement at the same location stays in the maps. The block index entry at those
        // coordinates is removed whichever crate it holds.
        CrateLocation location = CrateLocation.from(crate.getLocation());
        crates.remove(location, crate);
        temporaryCrates.remove(location, crate);
        blockIndex.remove(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * True if this crate is the temporary crate tracked at its location.
     */
    public boolean isTemporary(Crate crate) {
        // Identity comparison: a permanent crate at a location that also has a temporary entry
        // returns false.
        return temporaryCrates.get(CrateLocation.from(crate.getLocation())) == crate;
    }

    /**
     * Rebuilds each temporary crate as a fresh Crate of the current type object after the crates
     * have been reloaded. An entry is dropped if its type is gone or disabled, if its world is
     * unloaded, or if a permanent crate now occupies the location. The loop works on a copy of the
     * entries because the map is written during iteration.
     */
    private void restoreTemporaryCrates() {
        for (Map.Entry<CrateLocation, Crate> entry : new ArrayList<>(temporaryCrates.entrySet())) {
            Crate previous = entry.getValue();
            CrateType type = getTypeByIdentifier(previous.getType().getIdentifier());
            if (type == null
                    || !type.isEnabled()
                    || previous.getWorld() == null
                    || Bukkit.getWorld(previous.getWorld().getUID()) == null
                    || crates.containsKey(entry.getKey())) {
                temporaryCrates.remove(entry.getKey());
                continue;
            }
            try {
                // Keeps the previous location and facing direction, and loads with updateBlock
                // false, as loadCratesFromFile does.
                Crate crate = new Crate(this, type, previous.getLocation(), previous.getFacingDirection());
                crate.load(false);
                trackCrate(entry.getKey(), crate);
                // Replacing the value with the new object keeps isTemporary true for it, since
                // that check compares by identity.
                temporaryCrates.put(entry.getKey(), crate);
            } catch (Exception ex) {
                temporaryCrates.remove(entry.getKey());
                Crates.getLogger().error("Could not restore the temporary crate " + type.getIdentifier()
                        + " at " + entry.getKey().getWorld() + " " + entry.getKey().getX() + " " + entry.getKey().getY() + " " + entry.getKey().getZ(), ex);
            }
        }
    }

    /**
     * Called by the protection listener for a chunk; only crates indexed in that chunk are checked
     * and restored.
     */
    public void restoreMissingBlocks(World world, int chunkX, int chunkZ) {
        for (Crate crate : blockIndex.inChunk(world, chunkX, chunkZ))
            crate.restoreBlockIfMissing();
    }

    /**
     * Synchronous full reload: unload, then the same read sequence as load. Listeners are left as
     * they are, and no block restore pass is run.
     */
    public void reload() throws Exception {
        unload();
        filesWorker.open();
        locationsWorker.open();
        locationsWorker.validate();
        globalRewardStatsTracker.load();
        loadTypesFromFile();
        loadCratesFromFile();
    }

    /**
     * Reads the crate and location files into a {@link PreparedCrates} without touching the
     * loaded crates.
     */
    public PreparedCrates prepareReload() throws Exception {
        // Both workers are closed here and reopened only by applyReload, so every prepareReload
        // must be followed by applyReload.
        locationsWorker.close();
        filesWorker.close();
        // Reward stats are reloaded at once, unlike types and crates, which stay as they are until
        // applyReload.
        globalRewardStatsTracker.unload();
        globalRewardStatsTracker.load();
        // Types are read into a new list; the live types set is not touched, so running crates
        // keep their current types.
        List<CachedCrateType> preparedTypes = readTypesFromFolder();
        CratesLocationsConfiguration preparedLocations = new CratesLocationsConfiguration();
        // Placements are read into a separate configuration using the same source and target names
        // as locationsWorker, leaving the live configuration unchanged.
        new ConfigurationWorker(
                plugin,
                preparedLocations,
                locationsWorker.getSourceFileName(),
                locationsWorker.getTargetFileName()).load();
        return new PreparedCrates(preparedTypes, preparedLocations.getLocations());
    }

    /**
     * Replaces the loaded crates with the prepared data.
     */
    public synchronized void applyReload(PreparedCrates prepared) {
        // unloadCrates also clears types, so the addAll below leaves only the prepared types
        // registered.
        unloadCrates();
        // The locations are updated in place rather than swapping the configuration.
        locationsConfiguration.updateLocations(locations -> {
            locations.clear();
            locations.putAll(prepared.locations);
            return null;
        });
        types.addAll(prepared.types);
        // Reopen the workers closed by prepareReload().
        filesWorker.open();
        locationsWorker.open();
        // Builds the crates from the new placements and new types. temporaryCrates survives
        // unloadCrates, so its entries are rebuilt here too.
        loadCratesFromFile();
    }

    public boolean isOpeningPaused() {
        // Openings count as paused for as long as the plugin's staged reload is running.
        return plugin.getStagedReload().isRunning();
    }

    /**
     * Unloads crates first, then closes the workers, then unloads the stats tracker.
     */
    public void unload() throws Exception {
        unloadCrates();
        locationsWorker.close();
        filesWorker.close();
        globalRewardStatsTracker.unload();
    }

    private void unloadCrates() {
        // Failures are logged so one broken crate does not stop the others from unloading.
        for (Crate crate : crates.values()) {
            try {
                // The false flag is passed to unload during bulk unloading, while destroyCrate and
                // unregisterCrateType pass true.
                crate.unload(false);
            } catch (Throwable ex) {
                Crates.getLogger().error("Could not unload crate " + crate.getType().getIdentifier(), ex);
            }
        }
        locationTaskBus.shutdown();
        crates.clear();
        blockIndex.clear();
        types.clear();
        // temporaryCrates is deliberately left filled, so restoreTemporaryCrates can rebuild those
        // crates on the next crate load.
        openingSessions.clear();
    }

    @Override
    public List<CrateType> getRegisteredTypes() {
        // Includes disabled types; getCrateTypes returns only the enabled ones.
        return types.stream().map(CachedCrateType::getType).collect(Collectors.toList());
    }

    @Override
    public int countRegisteredTypes() {
        return types.size();
    }

    @Override
    public List<CrateType> getCrateTypes() {
        return types.stream()
                .map(CachedCrateType::getType)
                .filter(CrateType::isEnabled)
                .collect(Collectors.toList());
    }

    @Override
    public Set<String> getCratesIdentifier() {
        // Collects identifiers as stored; two identifiers that differ only in case would both
        // appear, although getTypeByIdentifier would treat them as one.
        return types.stream().map(c -> c.getType().getIdentifier()).collect(Collectors.toSet());
    }

    @Override
    public CrateType getTypeByIdentifier(String key) {
        // Case-insensitive match; if several types match, the first in insertion order wins.
        return types.stream().map(CachedCrateType::getType).filter(t -> t.getIdentifier().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    /**
     * True when a crate file with this identifier exists but was not loaded because of the
     * free edition's crate limit.
     */
    public boolean isSkippedIdentifier(String identifier) {
        // A null identifier never matches. The input is lowercased with Locale.ROOT to match the
        // form lowerCased stores.
        return identifier != null
                && skippedIdentifiers.contains(identifier.toLowerCase(Locale.ROOT));
    }

    /** True if a loaded or skipped crate already uses this identifier. */
    public boolean isIdentifierTaken(String identifier) {
        // Also blocks identifiers of unloaded free-edition files, so a new type cannot take over
        // such a file's name.
        return getTypeByIdentifier(identifier) != null || isSkippedIdentifier(identifier);
    }

    @Override
    public Crate getCrateByBlock(Block block) {
        // A null block gives null instead of reaching the index.
        return block == null ? null : blockIndex.get(block);
    }

    @Override
    public List<CrateOpeningSession> getPlayerOpeningSessions(Player player) {
        // Linear scan that compares each session's player UUID with the player's.
        return openingSessions.stream()
                .filter(session -> session.getContext().getPlayerId().equals(player.getUniqueId()))
                .collect(Collectors.toList());
    }

    public void subscribeTask(TaskSubscriber subscriber) {
        locationTaskBus.subscribe(subscriber);
    }

    /**
     * The onRelease callback is handed to the bus together with the subscriber.
     */
    public void subscribeTask(TaskSubscriber subscriber, Runnable onRelease) {
        locationTaskBus.subscribe(subscriber, onRelease);
    }

    public void unsubscribeTask(TaskSubscriber subscriber) {
        locationTaskBus.unsubscribe(subscriber);
    }

    /**
     * The session is added to this set, to the static per-player Crate.OPENING_SESSIONS, and to
     * the task bus. The bus's release callback undoes the first two and also removes the session
     * from its crate's current sessions.
     */
    public void registerOpeningSession(CrateOpeningSession session) {
        if (session == null)
            return;
        openingSessions.add(session);
        Crate.OPENING_SESSIONS.add(session.getContext().getPlayerId(), session);
        subscribeTask(session, () -> releaseOpeningSession(session));
    }

    public void unregisterOpeningSession(CrateOpeningSession session) {
        unregisterOpeningSession(session, false);
    }

    public void unregisterOpeningSession(CrateOpeningSession session, boolean forceUnload) {
        if (session == null)
            return;
        // With forceUnload, the session is unloaded with true unless it already reports being
        // unloaded.
        if (forceUnload && !session.isUnloaded())
            session.unload(true);
        // Nothing is removed from openingSessions here directly; releaseOpeningSession, the
        // callback given to the bus at registration, does that.
        unsubscribeTask(session);
    }

    private void releaseOpeningSession(CrateOpeningSession session) {
        // Removes the session from every index it was added to in registerOpeningSession().
        UUID playerId = session.getContext().getPlayerId();
        // Two-argument removes keep a different session that the same player may have in these
        // maps.
        session.getCrate().getCurrentSessions().remove(playerId, session);
        Crate.OPENING_SESSIONS.remove(playerId, session);
        openingSessions.remove(session);
    }

    public List<Crate> getCratesByType(CrateType type) {
        // Matches by CrateType.equals and returns a new list each time, so callers can change
        // crates while iterating it.
        return crates.values().stream().filter(c -> c.getType().equals(type)).collect(Collectors.toList());
    }

    public Crate getAnyCrateByType(CrateType type) {
        return crates.values().stream().filter(c -> c.getType().equals(type)).findFirst().orElse(null);
    }

    /**
     * After a rename, the placement list under the old identifier is removed and each permanent
     * crate of the type is re-added under the new identifier without saving yet; temporary crates
     * stay out of the file. For an enabled type, the placed crates are then reloaded, the type
     * file save is queued, and locations.yml is saved, after which reward health is checked.
     */
    public void saveCrateType(CrateType type) throws Exception {
        if (type.isDirtyIdentifier()) {
            // Map.remove uses the exact old identifier as the key, while unregisterCrateType
            // matches identifiers ignoring case.
            locationsConfiguration.updateLocations(locations -> locations.remove(type.getOldIdentifier()));
            for (Crate crate : getCratesByType(type)) {
                // Re-add the placed crates under the new identifier.
                if (!isTemporary(crate))
                    addCrateFromConfiguration(crate, false);
            }
            type.setDirtyIdentifier(false);
        }
        if (type.isEnabled())
            reloadCratesByType(type);
        // The cached entry is found by the current identifier, so after a rename the type's
        // existing worker is used.
        filesWorker.queueSave(getCachedCrateTypeOrNull(type.getIdentifier()).getConfigurationWorker());
        locationsWorker.save();
        // Recheck the crate's rewards after the change.
        RewardHealth.validate(type);
    }

    public CachedCrateType getCachedCrateTypeOrNull(String identifier) {
        // Synchronizes on the set itself, not on the manager that loadTypesFromFile and
        // applyReload lock.
        synchronized (types) {
            return types.stream().filter(c -> c.getType().getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
        }
    }

    public void registerCrateType(CrateType crateType, boolean createFile) throws Exception {
        // A type whose identifier is already registered, ignoring case, is silently ignored rather
        // than replaced.
        if (getCachedCrateTypeOrNull(crateType.getIdentifier()) != null)
            return;
        if (isSkippedIdentifier(crateType.getIdentifier()))
            throw new IllegalStateException("The crate \"" + crateType.getIdentifier()
                    + "\" already has a file that the free version does not load");
        // The cache's file name is the identifier, so the type is stored at
        // crates/<identifier>.yml.
        types.add(createCache(crateType, crateType.getIdentifier()));
        // When a file is created, saveCrateType runs before markRegistered below.
        if (createFile)
            saveCrateType(crateType);
        crateType.markRegistered();
    }

    public CrateType getTypeByStorageScopeId(String scopeId) {
        // Null or blank scope ids give null and never match a type.
        if (scopeId == null || scopeId.trim().isEmpty())
            return null;
        synchronized (types) {
            return types.stream()
                    .map(CachedCrateType::getType)
                    .filter(type -> type instanceof ItemStorageScope)
                    .filter(type -> scopeId.equalsIgnoreCase(
                            ((ItemStorageScope) type).getStorageScopeId()
                    ))
                    .findFirst()
                    .orElse(null);
        }
    }

    @Deprecated
    private CachedCrateType createCache(CrateType crateType, String fileName) throws ErrorException {
        // Source crate.yml and target crates/<fileName>.yml; the three adapters let the worker
        // handle engine data, items and opening animations in the file.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, crateType, "crate.yml", "crates/" + fileName + ".yml");
        configurationWorker.registerAdapter(new EngineDataConfigAdapter());
        configurationWorker.registerAdapter(new BaseItemAdapter());
        configurationWorker.registerAdapter(new OpeningAnimationConfigAdapter());
        return new CachedCrateType(configurationWorker, crateType);
    }

    public void unregisterCrateType(CrateType crateType, boolean eraseFile) {
        // Unknown identifiers return without changes, so unregistering twice is harmless.
        CachedCrateType cache = getCachedCrateTypeOrNull(crateType.getIdentifier());
        if (cache == null)
            return;
        crateType.unmarkRegistered();
        RewardHealth.forget(crateType);
        types.remove(cache);
        // Iterates over a copy, because untrackCrate removes entries from crates during the loop.
        for (Crate crate: new ArrayList<>(crates.values())) {
            if (crate.getType().equals(crateType)) {
                crate.unload(true);
                untrackCrate(crate);
            }
        }
        // Placement lists are removed ignoring case. The save is queued only when updateLocations
        // returns true; here the lambda returns the result of removeIf.
        if (locationsConfiguration.updateLocations(locations ->
                locations.keySet().removeIf(k -> k.equalsIgnoreCase(crateType.getIdentifier())))) {
            locationsWorker.queueSave();
        }
        if (eraseFile) {
            cache.getConfigurationWorker().getConfigurationFile().delete();
        }
    }

    public void createCrate(Crate crate, boolean updateBlock) throws Exception {
        // Defaults to a permanent crate.
        createCrate(crate, updateBlock, false);
    }

    public void createCrate(Crate crate, boolean updateBlock, boolean temporary) throws Exception {
        // Must run on the main thread, or Validate throws IllegalArgumentException.
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");
        CrateLocation location = CrateLocation.from(crate.getLocation());
        Crate previous = crates.get(location);
        // Any crate already at the same block is replaced: it is untracked and unloaded with
        // false. If it was permanent, its placement is removed, saving only when the new crate is
        // temporary, since a permanent new crate queues a save when it is added below.
        if (previous != null) {
            // Read before untrackCrate, which also drops the entry from temporaryCrates and would
            // make this false.
            boolean previousTemporary = isTemporary(previous);
            untrackCrate(previous);
            previous.unload(false);
            if (!previousTemporary)
                removeCrateFromConfiguration(previous, temporary);
        }
        // The crate is loaded before it is tracked, so a load that throws leaves it out of the
        // maps and the file. Any previous crate has already been removed by then.
        crate.load(updateBlock);
        trackCrate(location, crate);
        if (temporary)
            temporaryCrates.put(location, crate);
        else
            addCrateFromConfiguration(crate, true);
    }

    public void destroyCrate(Crate crate) throws Exception {
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");
        // Read before untrackCrate for the same reason as in createCrate.
        boolean temporary = isTemporary(crate);
        crate.unload(true);
        untrackCrate(crate);
        if (!temporary)
            removeCrateFromConfiguration(crate, true);
    }

    private void addCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        String typeIdentifier = crate.getType().getIdentifier();
        // The entry holds the world name, block coordinates and facing; the contains check avoids
        // adding the same placement twice.
        CrateLocation location = toConfiguration(crate.getLocation(), crate.getFacingDirection());
        // Update in place instead of replacing the configuration; see applyReload().
        locationsConfiguration.updateLocations(locations -> {
            List<CrateLocation> entries = locations.get(typeIdentifier);
            if (entries == null) {
                // Lists.newArrayList gives a mutable list, so later add and remove calls on it
                // work.
                locations.put(typeIdentifier, Lists.newArrayList(location));
            } else if (!entries.contains(location)) {
                entries.add(location);
            }
            return null;
        });
        if (save)
            locationsWorker.queueSave();
    }

    private void removeCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        String typeIdentifier = crate.getType().getIdentifier();
        CrateLocation location = toConfiguration(crate.getLocation(), crate.getFacingDirection());
        // Update in place instead of replacing the configuration; see applyReload().
        locationsConfiguration.updateLocations(locations -> {
            List<CrateLocation> entries = locations.get(typeIdentifier);
            if (entries != null) {
                entries.remove(location);
                // An emptied list removes the type's key, so no empty lists stay in the map.
                if (entries.isEmpty())
                    locations.remove(typeIdentifier);
            }
            return null;
        });
        if (save)
            locationsWorker.queueSave();
    }

    public CrateLocation toConfiguration(Location location, FacingDirection face) {
        // getBlockX and the others floor the coordinates, e.g. x 10.7 becomes 10 and -0.5 becomes
        // -1.
        return new CrateLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), face);
    }

    public void reloadCratesByType(CrateType type) {
        for (Crate crate : getCratesByType(type))
            crate.reload();
    }

    /**
     * Unloads every crate with false and rebuilds from the current placements; types are not
     * reread. loadCratesFromFile clears both maps itself.
     */
    public void recreateCrates() {
        for (Crate crate : crates.values())
            crate.unload(false);
        loadCratesFromFile();
    }

    private synchronized void loadTypesFromFile() throws Exception {
        // Runs under the manager lock and replaces the set's contents, so references to the set
        // stay valid.
        types.clear();
        types.addAll(readTypesFromFolder());
    }

    private CachedCrateType createExample(CrateType example) throws ErrorException {
        CachedCrateType cachedCrateType = createCache(example, example.getIdentifier());
        // Each example file is written as soon as it is built.
        cachedCrateType.getConfigurationWorker().save();
        example.markRegistered();
        return cachedCrateType;
    }

    /**
     * Reads the crate files in the crates folder, or writes the example crates when there are
     * none. The free edition loads {@link #liteCrateLoadLimit()} files and leaves the rest
     * untouched on disk.
     */
    private List<CachedCrateType> readTypesFromFolder() throws Exception {
        List<CachedCrateType> loadedTypes = new ArrayList<>();
        File cratesFolder = new File(plugin.getDataFolder(), "crates");
        // The examples are written only when the folder is missing or has no entries at all; any
        // file, even a non-yml one, prevents them.
        if (!cratesFolder.exists() || cratesFolder.listFiles().length == 0) {
            // No crate files yet: write the example crates.
            cratesFolder.mkdirs();

            // Each example gets a permission and linked key id named after it, guaranteed rewards
            // disabled, three idle effects, one default reward, and three phases: pre-opening,
            // opening and displaying.
            CrateType example1 = CrateFacade.buildDefault("example1");
            example1.markRegistered();
            example1.setDisplayName("&eExample #1");
            example1.setPermission("phoenixcrates.crate.example1");
            example1.setLinkedKeysIds(Sets.newHashSet("example1"));
            example1.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example1.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0, 0.0, 0.0, 2.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.1, 2))
            ));
            // Phases are looked up by type and id in AnimationsRegistry; Optional.get throws if an
            // id is not registered.
            example1.setOpeningAnimations(new OpeningAnimationWrapper(new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "KEY_OPENER").get(), new KeybasedOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040"))), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))));
            example1.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));
            loadedTypes.add(createExample(example1));

            CrateType example2 = CrateFacade.buildDefault("example2");
            example2.markRegistered();
            example2.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #2");
            example2.setPermission("phoenixcrates.crate.example2");
            example2.setLinkedKeysIds(Sets.newHashSet("example2"));
            example2.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example2.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 3.0, 0.0, 0.0, 0.0, 1))
            ));
            example2.setOpeningAnimations(new OpeningAnimationWrapper(new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "FIRE").get(), new EmptyOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "FIRE").get(), new EmptyOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "FIRE_SPIRAL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))));
            example2.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));
            loadedTypes.add(createExample(example2));

            CrateType example3 = CrateFacade.buildDefault("example3");
            example3.markRegistered();
            example3.setDisplayName("&eExample #3");
            example3.setPermission("phoenixcrates.crate.example3");
            example3.setLinkedKeysIds(Sets.newHashSet("example3"));
            example3.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example3.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0.0, 0.0, 0.0, 0.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 3.0, 0.0, 0.0, 0.0, 1))
            ));
            example3.setOpeningAnimations(new OpeningAnimationWrapper(new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040"))), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "HELIX").get(), new EmptyOpeningPhaseData())));
            example3.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));
            loadedTypes.add(createExample(example3));

            CrateType example4 = CrateFacade.buildDefault("example4");
            example4.markRegistered();
            example4.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #4");
            example4.setPermission("phoenixcrates.crate.example4");
            example4.setLinkedKeysIds(Sets.newHashSet("example4"));
            example4.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example4.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.REDSTONE, Color.BLUE, 0.0, 3.0, 0.0, 0.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CRIT, Color.WHITE, 0.0, 0.0, 0.0, 1.0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.DRIP_WATER, Color.WHITE, 0.0, 3.0, 0.0, 0.0, 0.0, 2))
            ));
            example4.setOpeningAnimations(new OpeningAnimationWrapper(new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "CRACK").get(), new EmptyOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "BALL").get(), new EmptyOpeningPhaseData()), new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))));
            example4.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));
            loadedTypes.add(createExample(example4));

            // No files were passed over, so any earlier skipped set is cleared.
            skippedIdentifiers = Collections.emptySet();
            return loadedTypes;
        }
        // The limit applies only to the LITE edition; otherwise every yml file is loaded.
        boolean limitCrateTypes = plugin.getEdition() == Edition.LITE;
        int limit = liteCrateLoadLimit();
        List<String> skipped = new ArrayList<>();
        int loadedCount = 0;
        for (File file : sortedYamlFiles(cratesFolder)) {
            String name = FileUtil.getNameWithoutExtension(file.getName());
            // With the limit of 6, the seventh and later sorted files are only recorded as
            // skipped. When unlimited, the && short-circuits and the counter never moves.
            if (limitCrateTypes && ++loadedCount > limit) {
                skipped.add(name);
                continue;
            }
            CrateType crateType = new CrateType();
            // The file name only sets the file path; the type's other fields come from the file's
            // contents when load runs.
            CachedCrateType cachedCrateType = createCache(crateType, name);
            cachedCrateType.getConfigurationWorker().load();
            crateType.markRegistered();
            // A storage scope id already used by an earlier file, ignoring case, is replaced and
            // the file saved again; the first file in sorted order keeps the id.
            if (isStorageScopeIdDuplicated(loadedTypes, crateType)) {
                crateType.regenerateStorageScopeId();
                cachedCrateType.getConfigurationWorker().save();
            }
            loadedTypes.add(cachedCrateType);
        }
        warnSkipped("crate", limit, skipped);
        // Lowercased so isSkippedIdentifier can match any casing.
        skippedIdentifiers = lowerCased(skipped);
        return loadedTypes;
    }

    /**
     * The yml files in the folder in a fixed order: case-insensitive by name with an exact-name
     * tie-break, so which crates the free edition loads stays the same between restarts.
     */
    static List<File> sortedYamlFiles(File folder) {
        // listFiles returns null if the path is not a directory or cannot be read; that case gives
        // an empty list.
        File[] files = folder.listFiles();
        List<File> yamlFiles = new ArrayList<>();
        if (files == null) {
            return yamlFiles;
        }
        for (File file : files) {
            if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                yamlFiles.add(file);
            }
        }
        // For example, b.yml, a.yml and A.yml sort to A.yml, a.yml, b.yml: the case-insensitive
        // pass ties the two a files, and the exact-name tie-break puts the uppercase one first.
        yamlFiles.sort(Comparator
                .comparing(File::getName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(File::getName));
        return yamlFiles;
    }

    static Set<String> lowerCased(List<String> names) {
        if (names.isEmpty()) {
            // The shared empty set is returned and the input list is not touched.
            return Collections.emptySet();
        }
        Set<String> lowered = new HashSet<>();
        for (String name : names) {
            lowered.add(name.toLowerCase(Locale.ROOT));
        }
        return Collections.unmodifiableSet(lowered);
    }

    static void warnSkipped(String kind, int limit, List<String> skipped) {
        if (skipped.isEmpty()) {
            return;
        }
        // For example, kind "crate", limit 6 and skipped [x, y] give "Not loading 2 crates (x, y):
        // the free version loads 6 crates, ...".
        Crates.getLogger().warn("Not loading " + skipped.size() + " " + kind + (skipped.size() == 1 ? "" : "s")
                + " (" + String.join(", ", skipped) + "): the free version loads " + limit + " " + kind
                + "s, Premium loads all of them. The files are still there and were not changed.");
    }

    private static boolean isStorageScopeIdDuplicated(List<CachedCrateType> loadedTypes, CrateType crateType) {
        String scopeId = crateType.getStorageScopeId();
        // A null or blank scope id never counts as a duplicate.
        if (scopeId == null || scopeId.trim().isEmpty())
            return false;
        return loadedTypes.stream()
                .map(CachedCrateType::getType)
                .anyMatch(type -> scopeId.equalsIgnoreCase(type.getStorageScopeId()));
    }

    /**
     * Rebuilds crates from the current placement configuration after clearing both indexes.
     * Unknown types are warned about unless they were skipped, and disabled types are passed over.
     * An exception stops only the rest of that type's placement list.
     */
    private synchronized void loadCratesFromFile() {
        crates.clear();
        blockIndex.clear();
        // World names are compared ignoring case, so "World" and "world" are counted under one
        // key.
        Map<String, Integer> waitingWorlds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<CrateLocation>> entry : locationsConfiguration.getLocations().entrySet()) {
            CrateType type = getTypeByIdentifier(entry.getKey());
            if (type == null) {
                // Placements of crate types skipped by the free edition's limit stay in the file
                // and are passed over without a warning.
                if (isSkippedIdentifier(entry.getKey())) {
                    continue;
                }
                Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" + entry.getKey() + "\"!");
                continue;
            }
            if (!type.isEnabled())
                continue;

            try {
                for (CrateLocation serializedLocation : entry.getValue()) {
                    World world = Bukkit.getWorld(serializedLocation.getWorld());
                    // Crates in worlds that are not loaded yet are counted and reported once below.
                    if (world == null) {
                        waitingWorlds.merge(serializedLocation.getWorld(), 1, Integer::sum);
                        continue;
                    }
                    // A location that already holds a crate, for example one listed twice or under
                    // two types, keeps the first crate built.
                    if (crates.containsKey(serializedLocation))
                        continue;
                    Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(), serializedLocation.getZ());
                    Crate crate = new Crate(this, type, location, serializedLocation.getFace());
                    crate.load(false);
                    trackCrate(serializedLocation, crate);
                }
            } catch (Exception ex) {
                Crates.getLogger().error("Error loading crate", ex);
            }
        }
        // Runs after the permanent crates are tracked, so its containsKey check can drop temporary
        // crates that a permanent one now covers.
        restoreTemporaryCrates();
        if (!waitingWorlds.isEmpty()) {
            // For example, two waiting crates in one world and one in another give a total of 3
            // and the message "3 placed crates are in worlds that are not loaded yet (...)".
            int total = waitingWorlds.values().stream().mapToInt(Integer::intValue).sum();
            Crates.getLogger().info(total + " placed crate" + (total == 1 ? " is" : "s are")
                    + " in worlds that are not loaded yet (" + String.join(", ", waitingWorlds.keySet())
                    + "). They load when their world loads; remove them from locations.yml if the world is gone.");
        }
    }

    /**
     * Crate types and locations read by {@link #prepareReload()} and applied by
     * {@link #applyReload(PreparedCrates)}.
     */
    public static final class PreparedCrates {
        /**
         * Stored as given; applyReload adds these types to the live set and copies the placements
         * into the live map.
         */
        private final List<CachedCrateType> types;
        private final Map<String, List<CrateLocation>> locations;

        private PreparedCrates(List<CachedCrateType> types,
                               Map<String, List<CrateLocation>> locations) {
            this.types = types;
            this.locations = locations;
        }
    }

}
