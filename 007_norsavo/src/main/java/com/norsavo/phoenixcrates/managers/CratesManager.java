/*
 * Keeps the plugin's registry of crate types and of placed crates, and persists both. Types live
 * in an insertion-ordered set of cached entries, each pairing a CrateType with the configuration
 * worker for its own YAML file under the crates folder. Placed crates live in a map keyed by
 * location and are mirrored, per type identifier, in the locations configuration saved to
 * locations.yml. load (or reload) must run first: it opens the workers, reads the types, then
 * builds crates from the saved locations, because building a crate looks its type up by
 * identifier. Opening sessions are tracked here and subscribed to a location task bus, whose
 * release callback drops them from every session collection.
 */
package com.norsavo.phoenixcrates.managers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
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
import com.norsavo.phoenixcrates.listeners.CratesListener;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.crates.type.CachedCrateType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.tasks.LocationTaskBus;
import com.norsavo.phoenixcrates.managers.tasks.TaskSubscriber;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Lombok generates a public getter for each field; types overrides this with a private one, so
 * callers reach types only through the lookup methods below.
 */
@Getter
public class CratesManager implements com.norsavo.phoenixcrates.api.managers.CratesManager {
    /**
     * Cap on YAML type files loaded under the LITE edition; files past it are deleted from disk at
     * load time.
     */
    private static final int MAX_LITE_CRATE_TYPES = 5;
    private final PhoenixCrates plugin;
    /**
     * Registered types in insertion order, which decides the winner of a case-insensitive lookup.
     * getCachedCrateTypeOrNull and getTypeByStorageScopeId lock this set while scanning it, while
     * loadTypesFromFile locks the manager instead.
     */
    @Getter(AccessLevel.PRIVATE)
    private final Set<CachedCrateType> types = new LinkedHashSet<>();
    /**
     * Placed crates, one per location key. Keys come from CrateLocation.from in createCrate and
     * destroyCrate, and from the saved entries in loadCratesFromFile.
     */
    private final Map<CrateLocation, Crate> crates = new ConcurrentHashMap<>();
    /**
     * Sessions are added in registerOpeningSession and removed one by one only in
     * releaseOpeningSession, or all at once in unload.
     */
    private final Set<CrateOpeningSession> openingSessions = ConcurrentHashMap.newKeySet();
    private final LocationTaskBus locationTaskBus = new LocationTaskBus();
    private final GlobalRewardStatsTracker globalRewardStatsTracker;
    private final AsyncQueueMultiWorker filesWorker;
    /**
     * Map from type identifier to that type's saved crate locations, written back through
     * locationsWorker.
     */
    private final CratesLocationsConfiguration locationsConfiguration;
    private final AsyncQueueConfigurationWorker locationsWorker;

    /**
     * Only builds the workers and the tracker; nothing is opened or read until load is called.
     */
    public CratesManager(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.filesWorker = new AsyncQueueMultiWorker(plugin);
        this.locationsConfiguration = new CratesLocationsConfiguration();
        this.locationsWorker = new AsyncQueueConfigurationWorker(plugin, this.locationsConfiguration, null, "locations.yml");
        this.globalRewardStatsTracker = new GlobalRewardStatsTracker(plugin);
    }

    /**
     * The steps run in this order for a reason. The workers open before any file is read, and the
     * locations file is validated before crates are built from it. Types load before crates
     * because loadCratesFromFile resolves each saved identifier against the loaded types. Only
     * this method registers the crates listener.
     */
    public void load() throws Exception {
        this.filesWorker.open();
        this.locationsWorker.open();
        this.locationsWorker.validate();
        this.globalRewardStatsTracker.load();
        this.loadTypesFromFile();
        this.loadCratesFromFile();
        CratesListener cratesListener = new CratesListener(this);
        this.plugin.getEventBus().registerListener(cratesListener);
        // An IllegalStateException from the ModelEngine hook lookup or registration is ignored, so
        // loading still finishes, just without the model interaction listener.
        try {
            this.plugin.getHookRegistry().getHook(ModelEngineHook.class).addInteractionListener(cratesListener::onPlayerInteractModel);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Repeats the load sequence after a full unload, but does not register the listener or the
     * model hook again.
     */
    public void reload() throws Exception {
        this.unload();
        this.filesWorker.open();
        this.locationsWorker.open();
        this.locationsWorker.validate();
        this.globalRewardStatsTracker.load();
        this.loadTypesFromFile();
        this.loadCratesFromFile();
    }

    /**
     * Each crate unloads inside its own try, so a failure is logged and the remaining crates still
     * unload. The task bus is shut down and the workers closed before the in-memory collections
     * are emptied.
     */
    public void unload() throws Exception {
        for (Crate crate : this.crates.values()) {
            try {
                crate.unload(false);
            } catch (Throwable ex) {
                com.norsavo.phoenixcrates.Crates.getLogger().error("Could not unload crate " + crate.getType().getIdentifier(), ex);
            }
        }
        this.locationTaskBus.shutdown();
        this.locationsWorker.close();
        this.filesWorker.close();
        this.globalRewardStatsTracker.unload();
        this.crates.clear();
        this.types.clear();
        this.openingSessions.clear();
    }

    @Override
    public List<CrateType> getRegisteredTypes() {
        // Includes disabled types; getCrateTypes below filters them out. Both keep the insertion
        // order of types.
        return this.types.stream().map(CachedCrateType::getType).collect(Collectors.toList());
    }

    @Override
    public int countRegisteredTypes() {
        return this.types.size();
    }

    @Override
    public List<CrateType> getCrateTypes() {
        return this.types.stream().map(CachedCrateType::getType).filter(CrateType::isEnabled).collect(Collectors.toList());
    }
    
    @Override
    public Set<String> getCratesIdentifier() {
        return this.types.stream().map(c -> c.getType().getIdentifier()).collect(Collectors.toSet());
    }

    @Override
    public CrateType getTypeByIdentifier(String key) {
        // Matches ignoring case and returns the first hit in registration order, or null. For
        // example, "EXAMPLE1" finds the type with identifier example1. Unlike
        // getCachedCrateTypeOrNull, it does not lock types.
        return this.types.stream().map(CachedCrateType::getType).filter(t -> t.getIdentifier().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    @Override
    public Crate getCrateByBlock(Block block) {
        // Linear scan over all placed crates; returns null when no crate occupies the block.
        return this.crates.values().stream().filter(c -> c.getBlock().equals(block)).findFirst().orElse(null);
    }

    @Override
    public List<CrateOpeningSession> getPlayerOpeningSessions(Player player) {
        // Compares each session context's player id with the player's UUID; returns an empty list
        // when the player has no sessions.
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
     * A null session is ignored. The session is recorded in this manager and in the static
     * Crate.OPENING_SESSIONS under its player id. It is then subscribed to the task bus with
     * releaseOpeningSession as its release callback, which is what later undoes both records.
     */
    public void registerOpeningSession(CrateOpeningSession session) {
        if (session == null) {
            return;
        }

        this.openingSessions.add(session);
        Crate.OPENING_SESSIONS.add(session.getContext().getPlayerId(), session);
        this.subscribeTask(session, () -> releaseOpeningSession(session));
    }

    public void unregisterOpeningSession(CrateOpeningSession session) {
        this.unregisterOpeningSession(session, false);
    }

    /**
     * forceUnload unloads the session first unless it is already unloaded. Either way the only
     * other step is leaving the task bus, so removal from the session collections is left to the
     * release callback given in registerOpeningSession.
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

    /**
     * Undoes registerOpeningSession and also drops the session from its crate's current sessions.
     * Each removal passes both the player id and this session, so it targets this session rather
     * than whatever else is stored for the same player.
     */
    private void releaseOpeningSession(CrateOpeningSession session) {
        final UUID playerId = session.getContext().getPlayerId();
        session.getCrate().getCurrentSessions().remove(playerId, session);
        Crate.OPENING_SESSIONS.remove(playerId, session);
        this.openingSessions.remove(session);
    }

    public List<Crate> getCratesByType(CrateType type) {
        // Matches by equals on the type rather than by identifier string; returns an empty list
        // when none of that type are placed.
        return this.crates.values().stream().filter(c -> c.getType().equals(type)).collect(Collectors.toList());
    }

    /**
     * Returns whichever matching crate the concurrent map yields first, or null; the map
     * guarantees no order.
     */
    public Crate getAnyCrateByType(CrateType type) {
        return this.crates.values().stream().filter(c -> c.getType().equals(type)).findFirst().orElse(null);
    }

    /**
     * Precondition: the type must already be in types under its current identifier, because its
     * cached worker is fetched by that identifier to queue the file save.
     */
    public void saveCrateType(CrateType type) throws Exception {
        // Each re-add passes save=false, and the save call at the end of this method writes the
        // locations file once for the whole rename. Clearing the flag makes the next save skip
        // this step.
        if (type.isDirtyIdentifier()) {
            // The identifier changed: drop the old locations entry and re-add the crates under the new one.
            this.locationsConfiguration.getLocations().remove(type.getOldIdentifier());
            for (Crate crate : this.getCratesByType(type)) {
                this.addCrateFromConfiguration(crate, false);
            }
            type.setDirtyIdentifier(false);
        }

        // Only enabled types have their placed crates reloaded to pick up the changes.
        if (type.isEnabled()) {
            this.reloadCratesByType(type);
        }
        this.filesWorker.queueSave(this.getCachedCrateTypeOrNull(type.getIdentifier()).getConfigurationWorker());
        // The type file save is queued, but the locations file is saved by a direct call here.
        this.locationsWorker.save();
    }

    public CachedCrateType getCachedCrateTypeOrNull(String identifier) {
        // Locks types so the scan does not overlap other code that also locks it. Returns null
        // when no identifier matches, ignoring case.
        synchronized (this.types) {
            return this.types.stream().filter(c -> c.getType().getIdentifier().equalsIgnoreCase(identifier)).findFirst().orElse(null);
        }
    }

    /**
     * Does nothing when an identifier equal ignoring case is already registered, e.g. registering
     * "Example1" while "example1" exists. The cache is added before saving because saveCrateType
     * looks it up, and createFile=true writes the new type's file through that save. The type is
     * marked registered last.
     */
    public void registerCrateType(CrateType crateType, boolean createFile) throws Exception {
        if (this.getCachedCrateTypeOrNull(crateType.getIdentifier()) != null) {
            return;
        }

        this.types.add(this.createCache(crateType, crateType.getIdentifier()));
        if (createFile) {
            this.saveCrateType(crateType);
        }

        crateType.markRegistered();
    }

    public CrateType getTypeByStorageScopeId(String scopeId) {
        // Null or blank ids return null at once instead of scanning.
        if (scopeId == null || scopeId.trim().isEmpty()) {
            return null;
        }

        synchronized (this.types) {
            // Only types that also implement ItemStorageScope are considered, ids are compared
            // ignoring case, and the first in registration order wins.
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
        ConfigurationWorker configurationWorker = new ConfigurationWorker(this.plugin, crateType, "crate.yml", "crates/" + fileName + ".yml");
        configurationWorker.registerAdapter(new EngineDataConfigAdapter());
        configurationWorker.registerAdapter(new BaseItemAdapter());
        configurationWorker.registerAdapter(new OpeningAnimationConfigAdapter());

        return new CachedCrateType(configurationWorker, crateType);
    }

    /**
     * Does nothing if the type is not registered. Crates of the type are unloaded with true and
     * removed from the map. The loop iterates over a copy of the values so the map can change
     * during it, and the two-argument remove drops an entry only while it still maps to that
     * crate. The type's entry in the locations configuration is removed in memory. eraseFile also
     * deletes the type's YAML file, ignoring the result of delete.
     */
    public void unregisterCrateType(CrateType crateType, boolean eraseFile) {
        CachedCrateType cache = getCachedCrateTypeOrNull(crateType.getIdentifier());
        if (cache == null) {
            return;
        }

        crateType.unmarkRegistered();
        types.remove(cache);

        for (Crate crate : new ArrayList<>(this.crates.values())) {
            if (crate.getType().equals(crateType)) {
                crate.unload(true);
                this.crates.remove(CrateLocation.from(crate.getLocation()), crate);
            }
        }
        this.locationsConfiguration.getLocations().remove(crateType.getIdentifier());

        if (eraseFile) {
            cache.getConfigurationWorker().getConfigurationFile().delete();
        }
    }

    /**
     * Must run on the server's main thread, otherwise Validate throws IllegalArgumentException. A
     * crate already at the same location is replaced: it is unloaded and its saved location
     * removed without saving. The new crate is then loaded, stored and added to the configuration
     * with one queued save that covers both edits.
     */
    public void createCrate(Crate crate, boolean updateBlock) throws Exception {
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");
        CrateLocation location = CrateLocation.from(crate.getLocation());
        Crate previous = this.crates.remove(location);
        if (previous != null) {
            previous.unload(false);
            this.removeCrateFromConfiguration(previous, false);
        }

        crate.load(updateBlock);
        this.crates.put(location, crate);
        this.addCrateFromConfiguration(crate, true);
    }

    /**
     * Main thread only. The crate is removed from the map only while that key still maps to it, so
     * a different crate stored at the same spot stays. Its saved location is then removed and a
     * save is queued.
     */
    public void destroyCrate(Crate crate) throws Exception {
        Validate.isTrue(Bukkit.isPrimaryThread(), "This function should be called in the main thread");

        crate.unload(true);
        this.crates.remove(CrateLocation.from(crate.getLocation()), crate);
        this.removeCrateFromConfiguration(crate, true);
    }

    /**
     * Adds the crate's location, with facing, to its type's saved list. A mutable list is created
     * when the type has none yet, and a location already present is skipped, so repeated calls, as
     * in a rename, do not duplicate entries. save=false leaves writing to the caller.
     */
    private void addCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        final String typeIdentifier = crate.getType().getIdentifier();
        List<CrateLocation> locations = this.locationsConfiguration.getLocations().get(typeIdentifier);
        final CrateLocation location = toConfiguration(crate.getLocation(), crate.getFacingDirection());
        if (locations == null) {
            locations = Lists.newArrayList(location);
        } else if (!locations.contains(location)) {
            locations.add(location);
        }
        this.locationsConfiguration.getLocations().put(typeIdentifier, locations);
        if (save) {
            this.locationsWorker.queueSave();
        }
    }

    /**
     * Removes the crate's entry from its type's saved list if present; an emptied list stays in
     * the map under the type identifier.
     */
    private void removeCrateFromConfiguration(Crate crate, boolean save) throws Exception {
        final String typeIdentifier = crate.getType().getIdentifier();
        List<CrateLocation> locations = this.locationsConfiguration.getLocations().get(typeIdentifier);
        if (locations != null) {
            locations.remove(toConfiguration(crate.getLocation(), crate.getFacingDirection()));
        }
        if (save) {
            this.locationsWorker.queueSave();
        }
    }

    /**
     * Stores block coordinates, which Bukkit floors from the exact position: x=10.7 becomes 10 and
     * x=-0.5 becomes -1. The location must have a world.
     */
    public CrateLocation toConfiguration(Location location, FacingDirection face) {
        return new CrateLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), face);
    }

    /**
     * Reloads crates whatever the type's enabled flag; saveCrateType calls this only for enabled
     * types.
     */
    public void reloadCratesByType(CrateType type) {
        for (Crate crate : this.getCratesByType(type)) {
            crate.reload();
        }
    }

    /**
     * Unloads every placed crate, then rebuilds from the in-memory locations configuration;
     * loadCratesFromFile clears the map itself before loading.
     */
    public void recreateCrates() {
        for (Crate crate : crates.values()) {
            crate.unload(false);
        }
        this.loadCratesFromFile();
    }

    /**
     * Synchronized on the manager, not on types, and starts by clearing types. A missing or empty
     * crates folder is seeded with four example types, each registered with createFile=true so
     * their files are written. Otherwise each .yml file in the folder becomes one type.
     */
    private synchronized void loadTypesFromFile() throws Exception {
        this.types.clear();
        File cratesFolder = new File(plugin.getDataFolder(), "crates");
        if (!cratesFolder.exists() || cratesFolder.listFiles().length == 0) {
            cratesFolder.mkdirs();

            // Each example starts from CrateFacade defaults, then gets a display name, permission,
            // linked key id, idle effects, one default reward, and three opening phases
            // (pre-opening, opening, displaying) looked up by id in AnimationsRegistry.
            CrateType example1 = CrateFacade.buildDefault("example1");
            example1.markRegistered();
            example1.setDisplayName("&eExample #1");
            example1.setPermission("phoenixcrates.crate.example1");
            example1.setLinkedKeysIds(Sets.newHashSet("example1"));
            example1.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example1.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0.1, 2))
            ));
            example1.setOpeningAnimations(new OpeningAnimationWrapper(
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "KEY_OPENER").get(), new KeybasedOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040"))),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))
            ));
            example1.setRegisteredRewards(Lists.newArrayList(
                    RewardFacade.buildDefault()
            ));
            this.registerCrateType(example1, true);

            CrateType example2 = CrateFacade.buildDefault("example2");
            example2.markRegistered();
            example2.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #2");
            example2.setPermission("phoenixcrates.crate.example2");
            example2.setLinkedKeysIds(Sets.newHashSet("example2"));
            example2.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example2.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE, 0, 0, 0, 1, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0, 0, 0, 0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 3, 0, 0, 0, 1))
            ));
            example2.setOpeningAnimations(new OpeningAnimationWrapper(
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "FIRE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "FIRE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "FIRE_SPIRAL").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))
            ));
            example2.setRegisteredRewards(Lists.newArrayList(
                    RewardFacade.buildDefault()
            ));
            this.registerCrateType(example2, true);
            
            CrateType example3 = CrateFacade.buildDefault("example3");
            example3.markRegistered();
            example3.setDisplayName("&eExample #3");
            example3.setPermission("phoenixcrates.crate.example3");
            example3.setLinkedKeysIds(Sets.newHashSet("example3"));
            example3.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example3.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.WHITE, 0, 0, 0, 1, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CLOUD, Color.WHITE, 0, 0, 0, 0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 3, 0, 0, 0, 1))
            ));
            example3.setOpeningAnimations(new OpeningAnimationWrapper(
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "SWIRL").get(), new ColoredOpeningPhaseData(Color.decode("#404040"))),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "HELIX").get(), new EmptyOpeningPhaseData())
            ));
            example3.setRegisteredRewards(Lists.newArrayList(
                    RewardFacade.buildDefault()
            ));
            this.registerCrateType(example3, true);

            CrateType example4 = CrateFacade.buildDefault("example4");
            example4.markRegistered();
            example4.setDisplayName(Ui.hex("&#CCFF00", "&e") + "Example #4");
            example4.setPermission("phoenixcrates.crate.example4");
            example4.setLinkedKeysIds(Sets.newHashSet("example4"));
            example4.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            example4.setIdleEffects(Lists.newArrayList(
                    new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.REDSTONE, Color.BLUE, 0, 3, 0, 0, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.CRIT, Color.WHITE, 0, 0, 0, 1, 0.1, 2)),
                    new IdleEffect(IdleEffectType.SQUARE, new IdleEffectData(ParticleEffect.DRIP_WATER, Color.WHITE, 0, 3, 0, 0, 0, 2))
            ));
            example4.setOpeningAnimations(new OpeningAnimationWrapper(
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "CRACK").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "BALL").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.decode("#404040")))
            ));
            example4.setRegisteredRewards(Lists.newArrayList(
                    RewardFacade.buildDefault()
            ));
            this.registerCrateType(example4, true);
        } else {
            // Under LITE, ++loadedCount runs only for .yml files, because of the && short-circuit.
            // With seven such files, the first five listed load and the sixth and seventh are
            // deleted from disk with a console message. listFiles gives no guaranteed order, so
            // which files survive depends on the listing.
            boolean limitCrateTypes = this.plugin.getEdition() == Edition.LITE;
            int loadedCount = 0;
            for (File file : Objects.requireNonNull(cratesFolder.listFiles())) {
                if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                    String name = FileUtil.getNameWithoutExtension(file.getName());
                    if (limitCrateTypes && ++loadedCount > MAX_LITE_CRATE_TYPES) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Crate \"" + name + "\" was deleted. Maximum amount (" + MAX_LITE_CRATE_TYPES + ") allowed exceeded for the lite version.");
                        file.delete();
                        continue;
                    }

                    // The new type is filled from the file by load(), and its cache is named after
                    // the file's base name.
                    CrateType crateType = new CrateType();
                    CachedCrateType cachedCrateType = createCache(crateType, name);
                    cachedCrateType.getConfigurationWorker().load();
                    crateType.markRegistered();

                    // Prevent duplicate storage scope ids among the loaded types.
                    if (isStorageScopeIdDuplicated(crateType)) {
                        // The check runs before this type is added to types, so it compares only
                        // with files loaded earlier. The regenerated id is written back by a
                        // queued save of this file.
                        crateType.regenerateStorageScopeId();
                        this.filesWorker.queueSave(cachedCrateType.getConfigurationWorker());
                    }

                    this.types.add(cachedCrateType);
                }
            }
        }
    }

    /**
     * Null or blank ids never count as duplicates. Unlike getTypeByStorageScopeId, every
     * registered type is compared, ignoring case, whether or not it implements ItemStorageScope.
     */
    private boolean isStorageScopeIdDuplicated(CrateType crateType) {
        String scopeId = crateType.getStorageScopeId();
        if (scopeId == null || scopeId.trim().isEmpty()) {
            return false;
        }

        return this.types.stream()
                .map(CachedCrateType::getType)
                .anyMatch(type -> scopeId.equalsIgnoreCase(type.getStorageScopeId()));
    }

    /**
     * Builds crates only from the in-memory locations configuration. Unknown type identifiers are
     * logged and skipped, while disabled types are skipped silently and their saved entries are
     * kept.
     */
    private synchronized void loadCratesFromFile() {
        this.crates.clear();
        for (Map.Entry<String, List<CrateLocation>> entry : this.locationsConfiguration.getLocations().entrySet()) {
            CrateType type = this.getTypeByIdentifier(entry.getKey());
            if (type == null) {
                com.norsavo.phoenixcrates.Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" + entry.getKey() + "\"!");
                continue;
            }

            if (!type.isEnabled()) {
                continue;
            }

            // The try covers one type's whole location list, so an exception stops the rest of
            // that type's crates, but the next type still loads.
            try {
                for (CrateLocation serializedLocation : entry.getValue()) {
                    World world = Bukkit.getWorld(serializedLocation.getWorld());
                    if (world == null) {
                        com.norsavo.phoenixcrates.Crates.getLogger().warn("There was an attempt to add a crate with an invalid world: \"" + serializedLocation.getWorld() + "\"!");
                        continue;
                    }

                    // A location listed twice is built once; the first entry wins.
                    if (this.crates.containsKey(serializedLocation)) {
                        continue;
                    }

                    // The coordinates are whole block numbers, so the location sits at the block's
                    // corner.
                    Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(), serializedLocation.getZ());
                    Crate crate = new Crate(this, type, location, serializedLocation.getFace());
                    // false is the same flag createCrate receives as updateBlock, so restoring
                    // saved crates does not request it.
                    crate.load(false);
                    this.crates.put(serializedLocation, crate);
                }
            } catch (Exception ex) {
                com.norsavo.phoenixcrates.Crates.getLogger().error("Error loading crate", ex);
            }
        }
    }
}
