/*
 * Keeps the registry of crate types and the crates placed in the world, and ties both to the files
 * on disk. Types are read from the crates folder into an ordered set of cached types, each with
 * its own configuration worker. Placed crates come from locations.yml and are held in a location
 * map plus a block index that the listeners query. The load, reload and two-step
 * prepareReload/applyReload paths all end by rebuilding the placed crates from the in-memory
 * locations. Temporary crates live only in memory and are rebuilt on those paths without ever
 * being written. Opening sessions are subscribed to a task bus whose release callback removes them
 * from every set that holds them.
 */
package com.norsavo.phoenixcrates.managers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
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
import com.norsavo.phoenixcrates.managers.crates.cooldown.CooldownDisplayListener;
import com.norsavo.phoenixcrates.managers.crates.hologram.phoenix.PhoenixHologramsHologram;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.CachedCrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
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
import java.util.concurrent.CompletableFuture;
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
     * Base number of crate types for the LITE edition; liteCrateLimit and liteCrateLoadLimit both
     * build on it.
     */
    public static final int LITE_CRATE_LIMIT = 5;
    public static final int LINKED_CRATE_BONUS = 1;

    /**
     * Depends on the server link: 5 + 1 = 6 when linked, 5 otherwise.
     */
    public static int liteCrateLimit() {
        return LITE_CRATE_LIMIT + (ServerLinks.isLinked() ? LINKED_CRATE_BONUS : 0);
    }

    /**
     * Always 5 + 1 = 6, whatever the link state; readTypesFromFolder uses this value as its
     * loading cap.
     */
    public static int liteCrateLoadLimit() {
        return LITE_CRATE_LIMIT + LINKED_CRATE_BONUS;
    }

    @Getter
    private final PhoenixCrates plugin;
    /**
     * Loaded types in load order. A LinkedHashSet keeps the sorted file order from
     * readTypesFromFolder, so first-match lookups such as getTypeByIdentifier are stable and
     * swapType can keep a type at its position.
     */
    @Getter(AccessLevel.PRIVATE)
    private final Set<CachedCrateType> types = new LinkedHashSet<>();
    /**
     * Every placed crate, persistent or temporary, keyed by its block location; trackCrate and
     * untrackCrate keep it in step with blockIndex.
     */
    @Getter
    private final Map<CrateLocation, Crate> crates = new ConcurrentHashMap<>();
    /**
     * Crates placed with the temporary flag. They are also in crates but are never written to
     * locations.yml. unloadCrates leaves this map alone, so restoreTemporaryCrates can rebuild
     * them after a reload.
     */
    @Getter
    private final Map<CrateLocation, Crate> temporaryCrates = new ConcurrentHashMap<>();
    /**
     * Concurrent set of running opening sessions; entries leave through releaseOpeningSession or
     * when unloadCrates clears the set.
     */
    @Getter
    private final Set<CrateOpeningSession> openingSessions = ConcurrentHashMap.newKeySet();
    @Getter
    private final LocationTaskBus locationTaskBus = new LocationTaskBus();
    /**
     * Unloaded and loaded again on every reload path, so its state follows the files.
     */
    @Getter
    private final GlobalRewardStatsTracker globalRewardStatsTracker;

    /**
     * Queues saves of the per-type crate files; it is closed while reloading and opened again
     * afterwards.
     */
    @Getter
    private final AsyncQueueMultiWorker filesWorker;
    @Getter
    private final CratesLocationsConfiguration locationsConfiguration;
    /**
     * Writes locationsConfiguration to locations.yml; it is constructed with a null source file
     * name.
     */
    @Getter
    private final AsyncQueueConfigurationWorker locationsWorker;

    /**
     * The listener fields stay null until load and go back to null after shutdown; load uses that
     * null check to register each listener only once.
     */
    @Getter
    private CratesListener cratesListener;
    @Getter
    private CrateProtectionListener protectionListener;
    @Getter
    private CooldownDisplayListener cooldownDisplayListener;
    /**
     * Set once the model interaction callback has been added, so a later hook load does not add it
     * a second time.
     */
    @Getter
    private boolean modelEngineAttached;
    /**
     * Lookup by world and block coordinates, used for block and chunk queries; it must hold the
     * same crates as the crates map.
     */
    @Getter
    private final CrateBlockIndex<Crate> blockIndex = new CrateBlockIndex<>();
    /**
     * Lowercased names of the crate files the LITE edition left unread. The field is replaced with
     * a whole new set after each folder scan, so readers never see a half-built set.
     */
    @Getter
    private volatile Set<String> skippedIdentifiers = Collections.emptySet();

    /**
     * Delay between retireWhenIdle attempts while a session still runs on the crate; 20 ticks is
     * one second at the normal tick rate.
     */
    private static final long RETIRE_RETRY_TICKS = 20L;

    /**
     * Builds the workers and the stats tracker only; nothing is read until load or prepareReload
     * runs.
     */
    public CratesManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.filesWorker = new AsyncQueueMultiWorker(plugin);
        this.locationsConfiguration = new CratesLocationsConfiguration();
        this.locationsWorker = new AsyncQueueConfigurationWorker(plugin, this.locationsConfiguration, null, "locations.yml");
        this.globalRewardStatsTracker = new GlobalRewardStatsTracker(plugin);
    }

    /**
     * Startup order: open the workers, validate locations, then read the stats, the types and
     * finally the crates. Types must come before crates, because each location entry is resolved
     * to a loaded type by its identifier.
     */
    public void load() throws Exception {
        this.filesWorker.open();
        this.locationsWorker.open();
        this.locationsWorker.validate();
        this.globalRewardStatsTracker.load();
        this.loadTypesFromFile();
        this.loadCratesFromFile();

        // Restore any missing crate block, once the crates are loaded and tracked.
        for (Crate crate : crates.values()) {
            crate.restoreBlockIfMissing();
        }

        // The null guard stops a second load from registering a second listener; shutdown resets
        // the fields, so a later load registers fresh ones.
        if (this.cratesListener == null) {
            this.cratesListener = new CratesListener(this);
            this.plugin.getEventBus().registerListener(this.cratesListener);
        }

        if (this.protectionListener == null) {
            // Takes method references instead of the manager: a block membership test, a presence
            // check on the index, and the chunk restore callback.
            this.protectionListener = new CrateProtectionListener(
                this.plugin,
                this::isCrateBlock,
                this.blockIndex::hasAny,
                this::restoreMissingBlocks);
            this.plugin.getEventBus().registerListener(this.protectionListener);
        }

        if (this.cooldownDisplayListener == null) {
            this.cooldownDisplayListener = new CooldownDisplayListener(this);
            this.plugin.getEventBus().registerListener(this.cooldownDisplayListener);
        }

        // Both callbacks run when the hooks load; attachModelEngineInteraction guards itself
        // against attaching twice.
        this.plugin.getHookRegistry().onLoad(this::attachModelEngineInteraction);
        this.plugin.getHookRegistry().onLoad(PhoenixHologramsHologram::syncLinks);
    }
    /**
     * Unregisters the crate listeners.
     */
    public void shutdown() {
        // Each listener is unregistered and its field cleared. The model callback stays
        // registered, but it then finds a null listener and does nothing.
        if (this.cratesListener != null) {
            this.plugin.getEventBus().unregisterListener(this.cratesListener);
            this.cratesListener = null;
        }

        if (this.protectionListener != null) {
            this.plugin.getEventBus().unregisterListener(this.protectionListener);
            this.protectionListener = null;
        }

        if (this.cooldownDisplayListener != null) {
            this.plugin.getEventBus().unregisterListener(this.cooldownDisplayListener);
            this.cooldownDisplayListener = null;
        }
    }

    private void attachModelEngineInteraction() {
        // Skipped when the callback is already attached or the hook is not enabled.
        if (this.modelEngineAttached || !this.plugin.getHookRegistry().isHookEnabled(ModelEngineHookProvider.class)) {
            return;
        }

        // Forwards model interactions to the current crates listener, attached only once.
        this.modelEngineAttached = true;
        this.plugin.getHookRegistry().getHook(ModelEngineHook.class)
            .addInteractionListener((player, baseEntityUuid, leftClick) -> {
                // The field is read at each interaction rather than captured. After shutdown the
                // callback does nothing, and after a new load it reaches the new listener.
                CratesListener listener = this.cratesListener;

                if (listener != null) {
                    listener.onPlayerInteractModel(player, baseEntityUuid, leftClick);
                }
            });
    }

    /**
     * Whether a block belongs to a placed crate, answered from the in-memory block index.
     */
    public boolean isCrateBlock(Block block) {
        // A null from the index means there is no crate at that block.
        return this.blockIndex.get(block) != null;
    }

    /**
     * Records a crate in both the location map and the block index.
     */
    public void trackCrate(CrateLocation location, Crate crate) {
        // Both structures must change together: isCrateBlock and getCrateByBlock read only the
        // index, while type lookups read the map.
        this.crates.put(location, crate);
        this.blockIndex.add(location.getWorld(), location.getX(), location.getY(), location.getZ(), crate);
    }

    /**
     * Removes a crate from the location maps and the block index.
     */
    public void untrackCrate(Crate crate) {
        // The key is rebuilt from the crate's own location, so it has to match the key the crate
        // was tracked under.
        CrateLocation location = CrateLocation.from(crate.getLocation());
        // The two-argument removes drop an entry only while it still maps to this crate, so a
        // crate that replaced it at the same block stays in the maps. The index entry at those
        // coordinates is removed either way.
        this.crates.remove(location, crate);
        this.temporaryCrates.remove(location, crate);
        this.blockIndex.remove(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public boolean isTemporary(Crate crate) {
        // Identity check: a different crate at the same location, such as a persistent crate that
        // replaced this one, does not count as temporary.
        return this.temporaryCrates.get(CrateLocation.from(crate.getLocation())) == crate;
    }

    /**
     * Rebuilds each temporary crate against the freshly loaded type instance. loadCratesFromFile
     * calls this after placing the persistent crates, so a spot one of them now holds drops the
     * temporary entry.
     */
    private void restoreTemporaryCrates() {
        // Iterates over a copy because entries are removed or replaced inside the loop.
        for (Map.Entry<CrateLocation, Crate> entry : new ArrayList<>(this.temporaryCrates.entrySet())) {
            Crate previous = entry.getValue();
            CrateType type = this.getTypeByIdentifier(previous.getType().getIdentifier());

            // The entry is dropped when its type is gone or disabled, when its world is missing or
            // not loaded, or when a persistent crate already holds the spot.
            if (type == null || !type.isEnabled()
                || previous.getWorld() == null
                || Bukkit.getWorld(previous.getWorld().getUID()) == null
                || this.crates.containsKey(entry.getKey())) {
                this.temporaryCrates.remove(entry.getKey());
                continue;
            }

            try {
                // A new Crate is built because the old one still points at the previous type
                // instance; the new crate goes into both crates and temporaryCrates.
                Crate crate = new Crate(this, type, previous.getLocation(), previous.getFacingDirection());
                crate.load(false);
                this.trackCrate(entry.getKey(), crate);
                this.temporaryCrates.put(entry.getKey(), crate);
            } catch (Exception e) {
                // A rebuild that throws drops the entry, so the next reload does not try it again.
                this.temporaryCrates.remove(entry.getKey());
                Crates.getLogger().error("Could not restore the temporary crate " + type.getIdentifier() + " at " + entry.getKey().getWorld() + " " + entry.getKey().getX() + " " + entry.getKey().getY() + " " + entry.getKey().getZ(), e);
            }
        }
    }

    /**
     * Restores the block of every crate tracked in a chunk that just loaded.
     */
    public void restoreMissingBlocks(World world, int chunkX, int chunkZ) {
        // Wired into the protection listener during load; only the crates indexed in that chunk
        // are touched.
        for (Crate crate : this.blockIndex.inChunk(world, chunkX, chunkZ)) {
            crate.restoreBlockIfMissing();
        }
    }

    /**
     * Full reload on the calling thread. unload clears crates and types and closes the workers,
     * then the startup reads run again; the listeners and hook callbacks set up by load are kept.
     */
    public void reload() throws Exception {
        this.unload();

        this.filesWorker.open();
        this.locationsWorker.open();
        this.locationsWorker.validate();
        this.globalRewardStatsTracker.load();
        this.loadTypesFromFile();
        this.loadCratesFromFile();
        // Hologram links are synced again once the crates have been rebuilt.
        PhoenixHologramsHologram.syncLinks();
    }

    /**
     * The crate types and locations read by {@link #prepareReload}.
     */
    public static final class PreparedCrates {
        /**
         * Types parsed from the crates folder, in sorted file order.
         */
        private final List<CachedCrateType> types;
        /**
         * Location lists keyed by type identifier, read into a separate configuration object.
         */
        private final Map<String, List<CrateLocation>> locations;

        private PreparedCrates(List<CachedCrateType> types, Map<String, List<CrateLocation>> locations) {
            this.types = types;
            this.locations = locations;
        }
    }

    /**
     * Parses every crate file and locations.yml without touching the live crates;
     * {@link #applyReload} then swaps the results in.
     *
     * <p>The workers are closed first so that the files are read back after pending writes.
     */
    public PreparedCrates prepareReload() throws Exception {
        // Closes both workers; they stay closed until applyReload opens them again.
        this.locationsWorker.close();
        this.filesWorker.close();
        // The stats tracker is reloaded here, during preparation, rather than in applyReload.
        this.globalRewardStatsTracker.unload();
        this.globalRewardStatsTracker.load();

        // Types are read into a separate list and the live set is untouched; the scan does,
        // however, replace skippedIdentifiers.
        List<CachedCrateType> preparedTypes = this.readTypesFromFolder();

        // A fresh configuration object receives the parsed locations, so the live
        // locationsConfiguration keeps serving the running crates until the swap.
        CratesLocationsConfiguration preparedLocations = new CratesLocationsConfiguration();
        new ConfigurationWorker(this.plugin, preparedLocations, this.locationsWorker.getSourceFileName(), this.locationsWorker.getTargetFileName()).load();

        return new PreparedCrates(preparedTypes, preparedLocations.getLocations());
    }

    /**
     * Swaps a prepared reload in: unloads every placed crate and loads them again from the
     * prepared types and locations.
     */
    public synchronized void applyReload(PreparedCrates prepared) {
        // unloadCrates also clears the types, the block index and the sessions and shuts down the
        // task bus, so the prepared types go into an empty set.
        this.unloadCrates();

        // The contents are replaced inside updateLocations rather than swapping the object,
        // because locationsWorker was built around this instance.
        this.locationsConfiguration.updateLocations(locations -> {
            locations.clear();
            locations.putAll(prepared.locations);
            return null;
        });

        // Types must be in place before loadCratesFromFile, which resolves each location key to a
        // type.
        this.types.addAll(prepared.types);

        // Reopens the workers that prepareReload closed.
        this.filesWorker.open();
        this.locationsWorker.open();
        this.loadCratesFromFile();
        PhoenixHologramsHologram.syncLinks();
    }

    public boolean isOpeningPaused() {
        // Openings stay paused for as long as a staged reload is running.
        return this.plugin.getStagedReload().isRunning();
    }

    /**
     * Crates unload first, while their types and the workers still exist.
     */
    public void unload() throws Exception {
        this.unloadCrates();
        this.locationsWorker.close();
        this.filesWorker.close();
        this.globalRewardStatsTracker.unload();
    }

    /**
     * Each unload sits in its own try that catches even Errors, so one failing crate does not stop
     * the others or the clearing below.
     */
    private void unloadCrates() {
        for (Crate crate : this.crates.values()) {
            try {
                crate.unload(false);
            } catch (Throwable e) {
                Crates.getLogger().error("Could not unload crate " + crate.getType().getIdentifier(), e);
            }
        }

        // The task bus shuts down before the maps and sets are emptied.
        this.locationTaskBus.shutdown();
        this.crates.clear();
        this.blockIndex.clear();
        this.types.clear();
        this.openingSessions.clear();
    }

    @Override
    public List<CrateType> getRegisteredTypes() {
        // All registered types, enabled or not, in load order.
        return this.types.stream().map(CachedCrateType::getType).collect(Collectors.toList());
    }

    @Override
    public int countRegisteredTypes() {
        return this.types.size();
    }

    @Override
    public List<CrateType> getCrateTypes() {
        // Only the enabled types, in load order.
        return this.types.stream().map(CachedCrateType::getType).filter(CrateType::isEnabled).collect(Collectors.toList());
    }

    @Override
    public Set<String> getCratesIdentifier() {
        // Identifiers keep their stored case, so two that differ only in case both appear.
        return types.stream().map(c -> c.getType().getIdentifier()).collect(Collectors.toSet());
    }

    @Override
    public CrateType getTypeByIdentifier(String key) {
        // The match is case-insensitive and the first type in load order wins. The result is null
        // when nothing matches, a null key included.
        return this.types.stream().map(CachedCrateType::getType).filter(t -> t.getIdentifier().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    /**
     * Whether a crate file on disk was left unloaded by the free version's limit.
     */
    public boolean isSkippedIdentifier(String identifier) {
        // Both sides are lowercased with the root locale, so the check is case-insensitive; a null
        // identifier is never skipped.
        return identifier != null && this.skippedIdentifiers.contains(identifier.toLowerCase(Locale.ROOT));
    }

    /**
     * Whether an identifier is used by a loaded crate or by a skipped crate file.
     */
    public boolean isIdentifierTaken(String identifier) {
        // Lets callers refuse a new identifier that would clash with a loaded type or with a file
        // the limit left unread.
        return this.getTypeByIdentifier(identifier) != null || this.isSkippedIdentifier(identifier);
    }

    @Override
    public Crate getCrateByBlock(Block block) {
        // Returns null for a null block; the lookup goes only through the block index.
        return block == null ? null : this.blockIndex.get(block);
    }

    @Override
    public List<CrateOpeningSession> getPlayerOpeningSessions(Player player) {
        // Linear scan over every open session, matching on the player id.
        return this.openingSessions.stream()
                .filter(session -> session.getContext().getPlayerId().equals(player.getUniqueId()))
                .collect(Collectors.toList());
    }

    public void subscribeTask(TaskSubscriber subscriber) {
        this.locationTaskBus.subscribe(subscriber);
    }

    public void subscribeTask(TaskSubscriber subscriber, Runnable onRelease) {
        this.locationTaskBus.subscribe(subscriber, onRelease);
    }

    public void unsubscribeTask(TaskSubscriber subscriber) {
        this.locationTaskBus.unsubscribe(subscriber);
    }

    /**
     * A null session is ignored. The session is added to this manager's set and to the static
     * per-player sessions. It is then subscribed with a release callback that undoes both and also
     * removes the crate's own session entry.
     */
    public void registerOpeningSession(CrateOpeningSession session) {
        if (session == null) {
            return;
        }

        this.openingSessions.add(session);
        Crate.OPENING_SESSIONS.add(session.getContext().getPlayerId(), session);
        this.subscribeTask(session, () -> this.releaseOpeningSession(session));
    }

    /**
     * Same as the two-argument form, without forcing the session to unload.
     */
    public void unregisterOpeningSession(CrateOpeningSession session) {
        this.unregisterOpeningSession(session, false);
    }

    /**
     * Only unsubscribes; removal from the sets is left to the release callback given in
     * registerOpeningSession. With forceUnload the session is unloaded first, unless it already
     * is.
     */
    public void unregisterOpeningSession(CrateOpeningSession session, boolean forceUnload) {
        if (session == null) {
            return;
        }

        if (forceUnload && !session.isUnloaded()) {
            session.unload(true);
        }

        this.unsubscribeTask(session);
    }

    private void releaseOpeningSession(CrateOpeningSession session) {
        // The two-argument removes drop only this session, so a newer session for the same player
        // stays.
        UUID playerId = session.getContext().getPlayerId();
        session.getCrate().getCurrentSessions().remove(playerId, session);
        Crate.OPENING_SESSIONS.remove(playerId, session);
        this.openingSessions.remove(session);
    }

    public List<Crate> getCratesByType(CrateType type) {
        // Matches types with equals; isTypeOpening compares session types by identity instead.
        return this.crates.values().stream().filter(c -> c.getType().equals(type)).collect(Collectors.toList());
    }

    /**
     * Returns any matching crate in the map's iteration order, or null when none of the type is
     * placed.
     */
    public Crate getAnyCrateByType(CrateType type) {
        return this.crates.values().stream().filter(c -> c.getType().equals(type)).findFirst().orElse(null);
    }

    /**
     * Order matters. A changed identifier first moves the stored locations to the new name, then
     * an enabled type's crates reload. After that the type file is queued, locations.yml is saved,
     * and the rewards are validated last.
     */
    public void saveCrateType(CrateType type) throws Exception {
        if (type.isDirtyIdentifier()) {
            // Drops the whole list under the old identifier. The loop re-adds each non-temporary
            // crate under the new identifier without saving, since locations.yml is saved further
            // down.
            this.locationsConfiguration.updateLocations(locations -> locations.remove(type.getOldIdentifier()));

            for (Crate crate : this.getCratesByType(type)) {
                if (!this.isTemporary(crate)) {
                    this.addCrateFromConfiguration(crate, false);
                }
            }

            type.setDirtyIdentifier(false);
        }

        // Placed crates are reloaded only for an enabled type.
        if (type.isEnabled()) {
            this.reloadCratesByType(type);
        }

        // The cache is looked up by the type's current identifier.
        this.filesWorker.queueSave(this.getCachedCrateTypeOrNull(type.getIdentifier()).getConfigurationWorker());
        this.locationsWorker.save();
        RewardHealth.validate(type);
    }

    public CachedCrateType getCachedCrateTypeOrNull(String identifier) {
        // Synchronized on the set itself; the load and swap methods lock the manager instead.
        synchronized (this.types) {
            return this.types.stream().filter(c -> c.getType().getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
        }
    }

    public void registerCrateType(CrateType crateType, boolean createFile) throws Exception {
        // Registering an identifier that is already loaded, in any case, does nothing.
        if (this.getCachedCrateTypeOrNull(crateType.getIdentifier()) != null) {
            return;
        }

        // Saving below would overwrite a file the free version never read.
        if (this.isSkippedIdentifier(crateType.getIdentifier())) {
            throw new IllegalStateException("The crate \"" + crateType.getIdentifier() + "\" already has a file that the free version does not load");
        }

        // The type is cached before saving because saveCrateType looks the cache up by identifier;
        // the file name is the identifier.
        this.types.add(this.createCache(crateType, crateType.getIdentifier()));

        if (createFile) {
            this.saveCrateType(crateType);
        }

        // Marked registered only after the optional save returned without an exception.
        crateType.markRegistered();
    }

    /**
     * A null or blank id gives null. Only types that implement ItemStorageScope are searched,
     * case-insensitively, and the first match in load order is returned.
     */
    public CrateType getTypeByStorageScopeId(String scopeId) {
        if (scopeId == null || scopeId.trim().isEmpty()) {
            return null;
        }

        synchronized (this.types) {
            return this.types.stream()
                .map(CachedCrateType::getType)
                .filter(type -> type instanceof ItemStorageScope)
                .filter(type -> scopeId.equalsIgnoreCase(type.getStorageScopeId()))
                .findFirst()
                .orElse(null);
        }
    }

    @Deprecated
    private CachedCrateType createCache(CrateType crateType, String fileName) throws ErrorException {
        // The file is crates/<fileName>.yml with crate.yml as the source name; every cache gets
        // its own worker with the same three adapters registered.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(this.plugin, crateType, "crate.yml", "crates/" + fileName + ".yml");
        configurationWorker.registerAdapter(new EngineDataConfigAdapter());
        configurationWorker.registerAdapter(new BaseItemAdapter());
        configurationWorker.registerAdapter(new OpeningAnimationConfigAdapter());

        return new CachedCrateType(configurationWorker, crateType);
    }

    public void unregisterCrateType(CrateType crateType, boolean eraseFile) {
        // A type that is not registered is ignored.
        CachedCrateType cache = this.getCachedCrateTypeOrNull(crateType.getIdentifier());

        if (cache == null) {
            return;
        }

        // The type is unmarked and its reward health forgotten before anything else is removed.
        crateType.unmarkRegistered();
        RewardHealth.forget(crateType);

        // Holograms are released only when the file is erased as well.
        if (eraseFile && PhoenixHologramsHologram.isAvailable()) {
            PhoenixHologramsHologram.release(crateType);
        }

        this.types.remove(cache);

        // Iterates over a copy because untrackCrate removes entries during the loop; each placed
        // crate of the type is unloaded with the true flag.
        for (Crate crate : new ArrayList<>(this.crates.values())) {
            if (crate.getType().equals(crateType)) {
                crate.unload(true);
                this.untrackCrate(crate);
            }
        }

        // Removes the location list stored under any case of the identifier; a save is queued only
        // if something was removed.
        boolean removed = this.locationsConfiguration.updateLocations(locations ->
            locations.keySet().removeIf(identifier -> identifier.equalsIgnoreCase(crateType.getIdentifier())));

        if (removed) {
            this.locationsWorker.queueSave();
        }

        if (eraseFile) {
            // The file is deleted last, after the type and its crates are gone.
            cache.getConfigurationWorker().getConfigurationFile().delete();
        }
    }

    /**
     * Places a persistent crate.
     */
    public void createCrate(Crate crate, boolean updateBlock) throws Exception {
        this.createCrate(crate, updateBlock, false);
    }

    public void createCrate(Crate crate, boolean updateBlock, boolean temporary) throws Exception {
        // Main thread only; Validate throws an IllegalArgumentException otherwise.
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");

        CrateLocation location = CrateLocation.from(crate.getLocation());
        Crate previous = this.crates.get(location);

        // A crate already at that block is untracked and unloaded first, and a persistent one
        // loses its stored location. The save flag equals temporary because a persistent new crate
        // queues the save itself below, while a temporary one returns before that point.
        if (previous != null) {
            boolean previousTemporary = this.isTemporary(previous);
            this.untrackCrate(previous);
            previous.unload(false);

            if (!previousTemporary) {
                this.removeCrateFromConfiguration(previous, temporary);
            }
        }

        // Loaded before tracking, so the crate is indexed only once load returns without an
        // exception.
        crate.load(updateBlock);
        this.trackCrate(location, crate);

        // Temporary crates stop here: nothing is written to locations.yml and no hologram is
        // claimed.
        if (temporary) {
            this.temporaryCrates.put(location, crate);
            return;
        }

        // Adds the location under the type and queues a save of locations.yml.
        this.addCrateFromConfiguration(crate, true);

        if (crate.getHologram() instanceof PhoenixHologramsHologram) {
            ((PhoenixHologramsHologram) crate.getHologram()).claim();
        }
    }

    public void destroyCrate(Crate crate) throws Exception {
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");

        // Temporary status is read before untracking, because isTemporary reads temporaryCrates,
        // which untrackCrate clears.
        boolean temporary = this.isTemporary(crate);
        crate.unload(true);
        this.untrackCrate(crate);

        if (!temporary) {
            this.removeCrateFromConfiguration(crate, true);
        }
    }

    /**
     * Creates the type's list for its first crate and skips a location already present by equals;
     * the stored entry is built by toConfiguration, so it carries the facing direction.
     */
    private void addCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        String typeIdentifier = crate.getType().getIdentifier();
        CrateLocation location = this.toConfiguration(crate.getLocation(), crate.getFacingDirection());

        this.locationsConfiguration.updateLocations(locations -> {
            List<CrateLocation> entries = locations.get(typeIdentifier);

            if (entries == null) {
                locations.put(typeIdentifier, Lists.newArrayList(location));
            } else if (!entries.contains(location)) {
                entries.add(location);
            }

            return null;
        });

        if (save) {
            this.locationsWorker.queueSave();
        }
    }

    /**
     * A list that becomes empty is removed together with its identifier key, so a type with no
     * placed crates leaves no empty entry.
     */
    private void removeCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        final String typeIdentifier = crate.getType().getIdentifier();
        final CrateLocation location = this.toConfiguration(crate.getLocation(), crate.getFacingDirection());

        this.locationsConfiguration.updateLocations(locations -> {
            List<CrateLocation> entries = locations.get(typeIdentifier);

            if (entries != null) {
                entries.remove(location);

                if (entries.isEmpty()) {
                    locations.remove(typeIdentifier);
                }
            }

            return null;
        });

        if (save) {
            this.locationsWorker.queueSave();
        }
    }

    /**
     * Uses block coordinates, so any point inside a block maps to that block: an x of 10.7 becomes
     * 10, and -0.5 becomes -1.
     */
    public CrateLocation toConfiguration(Location location, FacingDirection face) {
        return new CrateLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), face);
    }

    /**
     * Reloads each placed crate of the type in place, without untracking it.
     */
    public void reloadCratesByType(CrateType type) {
        for (Crate crate : this.getCratesByType(type)) {
            crate.reload();
        }
    }

    /**
     * Unloads every crate and loads them again from locations.yml.
     */
    public void recreateCrates() {
        // The crates are not untracked here; loadCratesFromFile clears the map and the index
        // before placing them again.
        for (Crate crate : this.crates.values()) {
            crate.unload(false);
        }

        this.loadCratesFromFile();
    }

    /**
     * Synchronized with the other loading and swapping methods; the set is cleared and refilled in
     * one locked step.
     */
    private synchronized void loadTypesFromFile() throws Exception {
        this.types.clear();
        this.types.addAll(this.readTypesFromFolder());
    }

    /**
     * Saves at once, so the example file exists on disk for the next scan of the crates folder.
     */
    private CachedCrateType createExample(CrateType example) throws ErrorException {
        CachedCrateType cachedCrateType = this.createCache(example, example.getIdentifier());
        cachedCrateType.getConfigurationWorker().save();
        example.markRegistered();
        return cachedCrateType;
    }

    private List<CachedCrateType> readTypesFromFolder() throws Exception {
        List<CachedCrateType> loadedTypes = new ArrayList<>();
        File cratesFolder = new File(this.plugin.getDataFolder(), "crates");

        // Examples are written only when the folder is missing or holds no files at all. A folder
        // that holds only non-yml files gets no examples and loads no types.
        if (!cratesFolder.exists() || cratesFolder.listFiles().length == 0) {
            cratesFolder.mkdirs();

            // Four example types are built in code. Each uses its identifier as key id and
            // permission suffix, disables guaranteed rewards, and gets three idle effects, one
            // phase of each kind and one default reward.
            CrateType example1 = CrateFacade.buildDefault("example1");
            example1.markRegistered();
            example1.setDisplayName("&eExample #1");
            example1.setPermission("phoenixcrates.crate.example1");
            example1.setLinkedKeysIds(Sets.newHashSet("example1"));
            example1.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example1.setIdleEffects(Lists.newArrayList(
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED,  0.0, 0.0, 0.0, 1, 0.1, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0.0, 0.0,  0.0, 2, 0.1, 2)),
                new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 0.0,  0.0, 0, 0.1, 2))
            ));

            // Each phase pairs a registered phase id, looked up under its phase type, with the
            // data object that phase is given.
            OpeningPhase empty = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "KEY_OPENER").get(), new KeybasedOpeningPhaseData());
            OpeningPhase openingPhase = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")));
            OpeningPhase rewardDisplay = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")));
            example1.setOpeningAnimations(new OpeningAnimationWrapper(empty, openingPhase, rewardDisplay));
            example1.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));

            loadedTypes.add(this.createExample(example1));

            CrateType example2 = CrateFacade.buildDefault("example2");
            example2.markRegistered();
            example2.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #2");
            example2.setPermission("phoenixcrates.crate.example2");
            example2.setLinkedKeysIds(Sets.newHashSet("example2"));
            example2.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example2.setIdleEffects(Lists.newArrayList(
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE,  0.0, 0.0, 0.0, 1, 0.1, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0.0, 0.0,  0.0, 0, 0.1, 2)),
                new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 3.0,  0.0, 0, 0.0, 1))
            ));

            empty = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "FIRE").get(), new EmptyOpeningPhaseData());
            openingPhase = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "FIRE").get(), new EmptyOpeningPhaseData());
            rewardDisplay = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "FIRE_SPIRAL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")));
            example2.setOpeningAnimations(new OpeningAnimationWrapper(empty, openingPhase, rewardDisplay));
            example2.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));

            loadedTypes.add(this.createExample(example2));

            CrateType example3 = CrateFacade.buildDefault("example3");
            example3.markRegistered();
            example3.setDisplayName("&eExample #3");
            example3.setPermission("phoenixcrates.crate.example3");
            example3.setLinkedKeysIds(Sets.newHashSet("example3"));
            example3.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example3.setIdleEffects(Lists.newArrayList(
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE,  0.0, 0.0, 0.0, 1, 0.1, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0.0, 0.0,  0.0, 0, 0.1, 2)),
                new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0.0, 3.0,  0.0, 0, 0.0, 1))
            ));

            empty = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData());
            openingPhase = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")));
            rewardDisplay = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "HELIX").get(), new EmptyOpeningPhaseData());
            example3.setOpeningAnimations(new OpeningAnimationWrapper(empty, openingPhase, rewardDisplay));
            example3.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));

            loadedTypes.add(this.createExample(example3));

            CrateType example4 = CrateFacade.buildDefault("example4");
            example4.markRegistered();
            example4.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #4");
            example4.setPermission("phoenixcrates.crate.example4");
            example4.setLinkedKeysIds(Sets.newHashSet("example4"));
            example4.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example4.setIdleEffects(Lists.newArrayList(
                new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.REDSTONE, Color.BLUE, 0.0, 3.0, 0.0, 0, 0.1, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CRIT, Color.WHITE, 0.0, 0.0, 0.0, 1, 0.1, 2)),
                new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.DRIP_WATER, Color.WHITE, 0.0, 3.0, 0.0, 0, 0.0, 2))
            ));

            empty = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "CRACK").get(), new EmptyOpeningPhaseData());
            openingPhase = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "BALL").get(), new EmptyOpeningPhaseData());
            rewardDisplay = new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")));
            example4.setOpeningAnimations(new OpeningAnimationWrapper(empty, openingPhase, rewardDisplay));
            example4.setRegisteredRewards(Lists.newArrayList(RewardFacade.buildDefault()));

            loadedTypes.add(this.createExample(example4));

            // Examples are not counted against the LITE cap, so nothing is recorded as skipped.
            this.skippedIdentifiers = Collections.emptySet();

            return loadedTypes;
        }

        // Only the LITE edition caps how many files are loaded.
        boolean limitCrateTypes = this.plugin.getEdition() == Edition.LITE;
        int limit = liteCrateLoadLimit();
        List<String> skipped = new ArrayList<>();
        int loadedCount = 0;

        // Files arrive in sorted order, so the files that pass the cap stay the same between
        // scans. With the cap of 6 and eight files, the first six by name load and the last two
        // are skipped; loadedCount only increments when capping, because the check short-circuits.
        for (File file : sortedYamlFiles(cratesFolder)) {
            String name = FileUtil.getNameWithoutExtension(file.getName());

            // Everything past the cap stays on disk, untouched and unread.
            if (limitCrateTypes && ++loadedCount > limit) {
                skipped.add(name);
                continue;
            }

            // The type is read from the file, and the file name, not the identifier inside it,
            // decides which file the cache writes back to.
            CrateType crateType = new CrateType();
            CachedCrateType cachedCrateType = this.createCache(crateType, name);
            cachedCrateType.getConfigurationWorker().load();
            crateType.markRegistered();

            // A storage scope id already used by an earlier file is regenerated and saved at once.
            // For example, if a.yml and b.yml hold the same id, a.yml keeps it and b.yml gets a
            // new one.
            if (isStorageScopeIdDuplicated(loadedTypes, crateType)) {
                crateType.regenerateStorageScopeId();
                cachedCrateType.getConfigurationWorker().save();
            }

            loadedTypes.add(cachedCrateType);
        }

        // Warns once for the whole skipped list, then stores the list lowercased for
        // isSkippedIdentifier.
        warnSkipped("crate", limit, skipped);
        this.skippedIdentifiers = lowerCased(skipped);

        return loadedTypes;
    }

    /**
     * The .yml files of a folder, sorted case-insensitively by name, then by exact name so
     * that names differing only in case always come in the same order.
     */
    static List<File> sortedYamlFiles(File folder) {
        // listFiles returns null when the folder cannot be listed; an empty list is returned in
        // that case.
        File[] files = folder.listFiles();
        List<File> yamlFiles = new ArrayList<>();

        if (files == null) {
            return yamlFiles;
        }

        for (File file : files) {
            // Only regular files whose extension is yml, in any case, are kept.
            if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                yamlFiles.add(file);
            }
        }

        // For example, B.yml, a.yml and A.yml sort as A.yml, a.yml, B.yml: the first two tie
        // without case, and the exact comparison puts the uppercase name first.
        yamlFiles.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(File::getName));
        return yamlFiles;
    }

    /**
     * Empty input returns the shared empty set. Otherwise the result is an unmodifiable set of
     * root-locale lowercase names, so "Gold" and "gold" collapse into one entry.
     */
    static Set<String> lowerCased(List<String> names) {
        if (names.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> lowered = new HashSet<>();

        for (String name : names) {
            lowered.add(name.toLowerCase(Locale.ROOT));
        }

        return Collections.unmodifiableSet(lowered);
    }

    /**
     * For example, with kind "crate", a limit of 6 and skipped [a, b], the log reads "Not loading
     * 2 crates (a, b): the free version loads 6 crates, ..."; a single file drops the plural "s".
     */
    static void warnSkipped(String kind, int limit, List<String> skipped) {
        if (skipped.isEmpty()) {
            return;
        }

        Crates.getLogger().warn("Not loading " + skipped.size() + " " + kind + (skipped.size() == 1 ? "" : "s")
            + " (" + String.join(", ", skipped) + "): the free version loads " + limit + " " + kind + "s,"
            + " Premium loads all of them. The files are still there and were not changed.");
    }

    /**
     * Missing or blank ids are never duplicates; the comparison against earlier types ignores
     * case.
     */
    private static boolean isStorageScopeIdDuplicated(List<CachedCrateType> loadedTypes, CrateType crateType) {
        String scopeId = crateType.getStorageScopeId();

        if (scopeId == null || scopeId.trim().isEmpty()) {
            return false;
        }

        return loadedTypes.stream()
            .map(CachedCrateType::getType)
            .anyMatch(type -> scopeId.equalsIgnoreCase(type.getStorageScopeId()));
    }

    /**
     * Rebuilds crates and blockIndex from the in-memory locations; temporaryCrates is kept and
     * restored at the end.
     */
    private synchronized void loadCratesFromFile() {
        this.crates.clear();
        this.blockIndex.clear();

        // Crates in worlds that are not loaded yet are counted per world and reported once,
        // after the scan.
        Map<String, Integer> waitingWorlds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        for (Map.Entry<String, List<CrateLocation>> entry : this.locationsConfiguration.getLocations().entrySet()) {
            // Location keys are matched to types case-insensitively.
            CrateType type = this.getTypeByIdentifier(entry.getKey());

            if (type == null) {
                // A crate whose file the free version skipped; not reported.
                if (this.isSkippedIdentifier(entry.getKey())) {
                    continue;
                }

                Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" + entry.getKey() + "\"!");
                continue;
            }

            if (!type.isEnabled()) {
                // Disabled types keep their stored locations but are not placed.
                continue;
            }

            // Each type is placed in its own call, so an error in one type does not stop the other
            // types.
            this.loadPlacedCrates(type, entry.getValue(), waitingWorlds);
        }

        // Runs after every persistent crate is placed, so restoreTemporaryCrates can see which
        // spots are taken.
        this.restoreTemporaryCrates();

        if (!waitingWorlds.isEmpty()) {
            // Sums the counts of all waiting worlds; a total of 1 gives "1 placed crate is",
            // larger totals give "N placed crates are".
            int total = waitingWorlds.values().stream().mapToInt(Integer::intValue).sum();

            Crates.getLogger().info(total + " placed crate" + (total == 1 ? " is" : "s are") + " in worlds "
                + "that are not loaded yet (" + String.join(", ", waitingWorlds.keySet()) + "). They load when their "
                + "world loads; remove them from locations.yml if the world is gone.");
        }
    }

    /**
     * Spawns every placed block of a type. Used at startup and whenever a crate is enabled
     * again while the plugin is running.
     */
    private void loadPlacedCrates(CrateType type, List<CrateLocation> locations, Map<String, Integer> waitingWorlds) {
        try {
            for (CrateLocation serializedLocation : locations) {
                // Worlds are looked up by name; a world that is not loaded is counted in
                // waitingWorlds and its crate is skipped.
                World world = Bukkit.getWorld(serializedLocation.getWorld());

                if (world == null) {
                    waitingWorlds.merge(serializedLocation.getWorld(), 1, Integer::sum);
                    continue;
                }

                // A location that is already tracked, such as a repeated entry, is not placed
                // twice.
                if (this.crates.containsKey(serializedLocation)) {
                    continue;
                }

                // Built from the stored integer block coordinates.
                Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(), serializedLocation.getZ());

                Crate crate = new Crate(this, type, location, serializedLocation.getFace());
                // Uses load(false), as restoreTemporaryCrates does; createCrate passes its own
                // updateBlock flag instead.
                crate.load(false);
                this.trackCrate(serializedLocation, crate);
            }
        } catch (Exception e) {
            Crates.getLogger().error("Error loading crate " + type.getIdentifier(), e);
        }
    }

    /**
     * The placed locations of a type, as stored in locations.yml.
     */
    private List<CrateLocation> placedLocations(CrateType type) {
        // The match is case-insensitive and the first match wins; a copy is returned, so callers
        // can iterate while the stored list changes.
        for (Map.Entry<String, List<CrateLocation>> entry : this.locationsConfiguration.getLocations().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(type.getIdentifier())) {
                return new ArrayList<>(entry.getValue());
            }
        }

        return Collections.emptyList();
    }

    /**
     * Changes a crate's enabled state while the plugin is running. The placed blocks are
     * spawned or despawned to match.
     */
    public void setTypeEnabled(CrateType type, boolean enabled) {
        // The flag is set first so retireWhenIdle sees the new state. Enabling places crates with
        // a throwaway waiting map, so worlds that are not loaded go unreported.
        type.setEnabled(enabled);

        if (enabled) {
            this.loadPlacedCrates(type, this.placedLocations(type), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        } else {
            // Disabling does not untrack at once; each crate is retired once it is idle.
            for (Crate crate : this.getCratesByType(type)) {
                this.retireWhenIdle(crate);
            }
        }
    }

    /**
     * Removes a disabled crate's block. While a session on the crate is still active, the
     * removal is retried later.
     */
    private void retireWhenIdle(Crate crate) {
        // Runs through the scheduler for the crate's region; the checks below run again at each
        // retry.
        crate.runOnCrateRegion(() -> {
            if (crate.getType().isEnabled() || !this.isTracked(crate)) {
                // Re-enabled in the meantime, or no longer the tracked crate at its location.
                return;
            }

            if (crate.hasActiveSession()) {
                // Tries again after RETIRE_RETRY_TICKS with the same checks.
                Crates.getScheduler().runSync(crate.getLocation(), () -> this.retireWhenIdle(crate), RETIRE_RETRY_TICKS);
                return;
            }

            // Untracked before unloading, so lookups stop finding the crate.
            this.untrackCrate(crate);
            crate.unload(false);
        });
    }

    private boolean isTracked(Crate crate) {
        // Identity check, so a crate that has been replaced at its location counts as not tracked.
        return this.crates.get(CrateLocation.from(crate.getLocation())) == crate;
    }

    /**
     * Whether anyone is mid-animation on this type.
     */
    public boolean isTypeOpening(CrateType type) {
        // A session counts only while it is not unloaded and its crate's type is this same
        // instance; after that, each placed crate of the type is asked directly.
        for (CrateOpeningSession session : this.openingSessions) {
            if (session.getCrate() != null && session.getCrate().getType() == type && !session.isUnloaded()) {
                return true;
            }
        }

        for (Crate crate : this.getCratesByType(type)) {
            if (crate.hasActiveSession()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Queues a save of a type's file, if the type is still registered.
     */
    public void queueTypeSave(CrateType type) {
        // A type that has been unregistered in the meantime is skipped without error.
        CachedCrateType cache = this.getCachedCrateTypeOrNull(type.getIdentifier());

        if (cache != null) {
            this.filesWorker.queueSave(cache.getConfigurationWorker());
        }
    }

    /**
     * Whether a file under crates/ already exists for this identifier.
     */
    public boolean isFileTaken(String identifier) {
        // Checks the exact file name under the crates folder, not the loaded types.
        return new File(new File(this.plugin.getDataFolder(), "crates"), identifier + ".yml").exists();
    }

    /**
     * Rebuilds one crate from its file on disk while the plugin keeps running.
     *
     * <p>The file is parsed asynchronously and swapped in on the main thread.
     *
     * <p>A crate is not reloaded while someone is mid-animation on it; the result is then
     * {@link ReloadResult#BUSY}.
     *
     * @return a future completed with the outcome of the reload
     */
    public CompletableFuture<ReloadResult> reloadType(CrateType current) {
        // NOT_FOUND and BUSY return at once as completed futures, without touching the file.
        CachedCrateType cache = this.getCachedCrateTypeOrNull(current.getIdentifier());

        if (cache == null) {
            return CompletableFuture.completedFuture(ReloadResult.NOT_FOUND);
        }

        if (this.isTypeOpening(current)) {
            return CompletableFuture.completedFuture(ReloadResult.BUSY);
        }

        // A rename reads the file under its old name.
        String fileName = FileUtil.getNameWithoutExtension(cache.getConfigurationWorker().getConfigurationFile().getName());
        CompletableFuture<ReloadResult> result = new CompletableFuture<>();

        // A queued save must not overwrite the file before it is parsed again.
        this.filesWorker.discard(cache.getConfigurationWorker());

        // Parsing happens off the main thread into a new type and cache; the live type stays in
        // use until the swap.
        Crates.getScheduler().runAsync(() -> {
            CachedCrateType freshCache;

            try {
                freshCache = this.createCache(new CrateType(), fileName);
                freshCache.getConfigurationWorker().load();
            } catch (Exception e) {
                // A parse failure completes the future exceptionally, and nothing is swapped.
                result.completeExceptionally(e);
                return;
            }

            // The swap runs on the main thread, and its result or exception completes the future.
            Crates.getScheduler().runSync(() -> {
                try {
                    result.complete(this.swapType(cache, freshCache));
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            });
        });

        return result;
    }

    /**
     * Synchronized with the other loaders. Every result other than RELOADED returns before any
     * state has changed.
     */
    private synchronized ReloadResult swapType(CachedCrateType previous, CachedCrateType fresh) {
        CrateType old = previous.getType();

        // The type may have been removed while the file was being read.
        if (!this.types.contains(previous)) {
            return ReloadResult.NOT_FOUND;
        }

        // Checked again here: an animation can have started while the file was being read.
        if (this.isTypeOpening(old)) {
            return ReloadResult.BUSY;
        }

        CrateType loaded = fresh.getType();
        // The comparison ignores case, so changing only the case of the identifier is not a
        // rename.
        boolean renamed = !loaded.getIdentifier().equalsIgnoreCase(old.getIdentifier());

        // A renamed crate must not take an identifier that another crate already uses.
        if (renamed && this.getTypeByIdentifier(loaded.getIdentifier()) != null) {
            // For example, if the file for "gold" now names "silver" while a loaded "silver"
            // exists, the placed "gold" crates stay as they were.
            return ReloadResult.CONFLICT;
        }

        // The placed crates still point at the old instance; take them down first.
        for (Crate crate : this.getCratesByType(old)) {
            this.untrackCrate(crate);
            crate.unload(false);
        }

        old.unmarkRegistered();
        RewardHealth.forget(old);

        // Rebuilds the set with the fresh cache at the old one's position, so load order holds:
        // [a, b, c] with b replaced becomes [a, b', c]. The contains check above guarantees
        // indexOf finds previous.
        List<CachedCrateType> ordered = new ArrayList<>(this.types);
        ordered.set(ordered.indexOf(previous), fresh);
        this.types.clear();
        this.types.addAll(ordered);

        // The fresh cache keeps the file name it was read from, so later saves go to that same
        // file even after a rename.
        loaded.markRegistered();

        if (renamed) {
            String oldIdentifier = old.getIdentifier();
            String newIdentifier = loaded.getIdentifier();

            // The placed locations are stored under the identifier, so they move with it.
            boolean moved = this.locationsConfiguration.updateLocations(locations -> {
                // The list moves only if one existed, and locations.yml is saved only in that
                // case.
                List<CrateLocation> entries = locations.remove(oldIdentifier);

                if (entries == null) {
                    return false;
                }

                locations.put(newIdentifier, entries);
                return true;
            });

            if (moved) {
                this.locationsWorker.queueSave();
            }
        }

        if (loaded.isEnabled()) {
            // Placed again from the locations stored under the possibly new identifier; worlds
            // that are not loaded go unreported.
            this.loadPlacedCrates(loaded, this.placedLocations(loaded), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        }

        // The new instance's rewards are validated after placement; the old instance's health
        // entry was forgotten above.
        RewardHealth.validate(loaded);
        return ReloadResult.RELOADED;
    }

    /**
     * Outcome of reloadType; only RELOADED means that anything in memory changed.
     */
    public enum ReloadResult {

        /**
         * The loaded values are in memory and the placed blocks have been respawned.
         */
        RELOADED,
        /**
         * The crate is not registered, or was removed while the file was being read.
         */
        NOT_FOUND,
        /**
         * Someone is mid-animation on the crate; it was not reloaded.
         */
        BUSY,
        /**
         * The file now carries an identifier that another crate already uses.
         */
        CONFLICT
    }
}
