/*
 * Turns a source-neutral migration plan into PhoenixCrates keys, crate types with their rewards,
 * and crate block placements, and separately merges imported player data and global reward wins.
 * prepare builds the keys, crate types and deduplicated placements into this instance's lists,
 * commit registers them and creates each placed crate on the thread that owns its location, and
 * persist saves the crate types. simulate runs only prepare, while apply chains prepare and commit
 * on the server thread and then persist. Every step writes notes and counts into the plan's
 * report, and no step in this class clears the three lists.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.player.PlayerDataLayer;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHologram;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlacement;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlayer;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedRewardProgress;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Builds and commits the objects described by a migration plan.
 */
public final class MigrationApplier {

    /**
     * Caps only the report notes for failed players; failures past this cap are still counted
     * under players-failed and logged.
     */
    private static final int MAX_FAILURE_NOTES = 20;

    private final PhoenixCrates plugin;
    private final MigrationPlan plan;
    private final MigrationMapping mapping;
    private final MigrationReport report;

    /**
     * Filled by prepare and read by commit; a key whose source id has no mapping never gets here.
     */
    private final List<Key> keys = new ArrayList<>();
    /**
     * Crate types built in plan order; commit registers them and persist saves the same instances.
     */
    private final List<CrateType> crates = new ArrayList<>();
    /**
     * One entry per distinct block that passed the conflict checks, including blocks in worlds
     * that are not loaded.
     */
    private final List<Placement> placements = new ArrayList<>();
    /**
     * Counts the failure notes attempted so far and is compared before its increment, so only the
     * first MAX_FAILURE_NOTES failures get a note.
     */
    private int failureNotes;

    /**
     * Creates a migration applier for a parsed source.
     *
     * @param plugin live plugin context
     * @param plan source-neutral migration plan
     * @param mapping identifier mapping
     */
    public MigrationApplier(final PhoenixCrates plugin, final MigrationPlan plan,
                            final MigrationMapping mapping) {
        this.plugin = plugin;
        this.plan = plan;
        this.mapping = mapping;
        // All notes go to the report owned by the plan, so whoever holds the plan can read the
        // results after either phase.
        this.report = plan.getReport();
    }

    /**
     * Builds every object and validates placements without committing them.
     *
     * @return future completed on the server thread when the simulation finishes
     */
    public CompletableFuture<Void> simulate() {
        // Runs every build step and placement check, so notes and the placements count are the
        // same as for a real run, but nothing is registered, created or saved.
        return sync(this::prepareUnchecked);
    }

    /**
     * Commits configuration objects and placements, then saves the imported crate types.
     *
     * @return future completed on the server thread after both phases finish
     */
    public CompletableFuture<Void> apply() {
        // A separate future is needed because the future from sync completes as soon as the outer
        // task returns, while the placement tasks started by commit may still be running on other
        // threads.
        CompletableFuture<Void> configuration = new CompletableFuture<>();
        sync(() -> {
            prepareUnchecked();
            // Completes the outer future only when every placement task has finished, or with the
            // first error they raised.
            commitUnchecked().whenComplete((ignored, error) -> {
                if (error != null) {
                    configuration.completeExceptionally(error);
                } else {
                    configuration.complete(null);
                }
            });
        }).exceptionally(error -> {
            // Forwards a failure thrown by prepare or thrown synchronously by commit, since those
            // reach the sync future and never the whenComplete above.
            configuration.completeExceptionally(error);
            return null;
        });
        // Persisting starts only after the configuration phase succeeds; on failure thenCompose
        // skips it and the returned future fails with the same error.
        return configuration.thenCompose(ignored -> sync(this::persistUnchecked));
    }

    /**
     * Imports source player data and global reward wins.
     *
     * @param write whether to write the migrated data
     */
    public void migrateData(final boolean write) {
        // Players are merged before global wins, and the dropped-data summary is noted last so it
        // covers both steps.
        migratePlayers(write);
        migrateGlobalWins(write);
        PlayerDataMerge.noteDropped(report);
    }

    /**
     * Wraps checked exceptions from {@link #prepare()} in an unchecked exception.
     */
    private void prepareUnchecked() {
        try {
            prepare();
        } catch (final Exception exception) {
            // Keeps the original message and cause so the exception handed to the caller's future
            // still shows the real failure.
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Wraps checked exceptions from {@link #commit()} in an unchecked exception.
     *
     * @return future completed when every placement task finished
     */
    private CompletableFuture<Void> commitUnchecked() {
        try {
            return this.commit();
        } catch (final Exception exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Wraps checked exceptions from {@link #persist()} in an unchecked exception.
     */
    private void persistUnchecked() {
        try {
            this.persist();
        } catch (final Exception exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Builds keys first so buildCrate can already resolve mapped key ids; a null mapped id means
     * that key or crate is left out of the migration.
     */
    private void prepare() throws Exception {
        for (final PlannedKey plannedKey : plan.getKeys()) {
            final String id = mapping.keyId(plannedKey.getSourceId());
            if (id != null) {
                keys.add(buildKey(plannedKey, id));
            }
        }

        // Keyed by source id so planPlacements can find the built type for each planned crate;
        // placements of skipped crates are then ignored.
        final Map<String, CrateType> crateBySource = new LinkedHashMap<>();
        for (final PlannedCrate plannedCrate : plan.getCrates()) {
            final String id = mapping.crateId(plannedCrate.getSourceId());
            if (id == null) {
                continue;
            }
            final CrateType crateType = buildCrate(plannedCrate, id);
            crates.add(crateType);
            crateBySource.put(plannedCrate.getSourceId(), crateType);
        }
        this.planPlacements(crateBySource);
    }

    /**
     * Plans and validates every source placement.
     *
     * @param crateBySource imported crate types keyed by source identifier
     */
    private void planPlacements(final Map<String, CrateType> crateBySource) {
        // Block keys already used by existing crates, taken before any imported crate is
        // registered.
        final Map<String, String> occupied = this.existingPlacements();
        // Insertion-ordered so placements are created, and notes written, in plan order.
        final Map<String, BlockClaim> claims = new LinkedHashMap<>();

        for (final PlannedCrate source : plan.getCrates()) {
            final CrateType crate = crateBySource.get(source.getSourceId());
            if (crate == null) {
                continue;
            }
            // The first crate in plan order that names a block keeps it, and later entries only
            // add their source id and raise the entry count.
            for (final PlannedPlacement placement : source.getPlacements()) {
                final String key = blockKey(placement.getWorld(), placement.getX(),
                        placement.getY(), placement.getZ());
                // For example, crate A listing world;1;64;1 twice and crate B listing it once
                // gives sources {A, B} and three entries, so the block is placed as A and noted as
                // shared.
                final BlockClaim claim = claims.get(key);
                if (claim == null) {
                    claims.put(key, new BlockClaim(source.getSourceId(), crate, placement));
                } else {
                    claim.claimedBy(source.getSourceId());
                }
            }
        }

        boolean deferredWorld = false;
        for (final Map.Entry<String, BlockClaim> entry : claims.entrySet()) {
            final BlockClaim claim = entry.getValue();
            final String position = claim.location.toString();
            // A block claimed by two or more crates is noted as shared; one claimed several times
            // by a single crate is noted as a duplicate.
            if (claim.sources.size() > 1) {
                report.note("placement-shared", "%position%", position, "%amount%", claim.entries,
                        "%crates%", String.join(", ", claim.sources), "%crate%", claim.crate);
            } else if (claim.entries > 1) {
                report.note("placement-duplicate", "%crate%", claim.crate, "%position%", position,
                        "%amount%", claim.entries);
            }

            // An existing crate at the same block wins, and the imported placement is dropped
            // without being counted.
            final String existingCrate = occupied.get(entry.getKey());
            if (existingCrate != null) {
                report.note("placement-occupied", "%crate%", claim.crate, "%position%", position,
                        "%existing%", existingCrate);
                continue;
            }
            // Placements in unloaded worlds stay planned; commit stores them in the locations
            // configuration instead of building a crate.
            if (Bukkit.getWorld(claim.location.getWorld()) == null) {
                deferredWorld = true;
            }
            placements.add(new Placement(claim.crate, claim.type, claim.location));
            // Counted when planned; commit takes one back for every crate whose creation throws.
            report.count("placements", 1);
        }
        if (deferredWorld) {
            report.note("placement-world-unloaded");
        }
    }

    /**
     * Returns coordinate conflicts already present before migration.
     *
     * @return occupied keys mapped to their PhoenixCrates type
     */
    private Map<String, String> existingPlacements() {
        // Maps each occupied block key to the name of the existing crate type listed there.
        final Map<String, String> occupied = new HashMap<>();
        for (final Map.Entry<String, List<CrateLocation>> entry : plugin.getCratesManager()
                .getLocationsConfiguration().getLocations().entrySet()) {
            for (final CrateLocation location : entry.getValue()) {
                // Entries without a world are skipped, since blockKey needs a world name.
                if (location != null && location.getWorld() != null) {
                    // putIfAbsent keeps the first type found for a block, and that is the type
                    // named in the placement-occupied note.
                    occupied.putIfAbsent(blockKey(location.getWorld(), location.getX(),
                            location.getY(), location.getZ()), entry.getKey());
                }
            }
        }
        return occupied;
    }

    /**
     * Builds an identity key for a block location, with the world name in lower case.
     *
     * @return stable block identity key
     */
    private static String blockKey(final String world, final int x, final int y, final int z) {
        // For example, world "World" at 10, 64, -5 becomes "world;10;64;-5", so world names
        // differing only in case are treated as the same world.
        return world.toLowerCase(Locale.ROOT) + ";" + x + ";" + y + ";" + z;
    }

    /**
     * Registers every key and crate type before any placement, so the crate types exist when
     * crates are created from them.
     */
    private CompletableFuture<Void> commit() throws Exception {
        final CratesManager manager = plugin.getCratesManager();
        for (final Key key : keys) {
            plugin.getKeysManager().registerKey(key, true);
        }
        for (final CrateType crateType : crates) {
            manager.registerCrateType(crateType, false);
        }
        final List<CompletableFuture<Void>> chunks = new ArrayList<>();
        boolean deferredWorld = false;
        // Each placement either goes into the locations configuration, for an unloaded world, or
        // becomes a task that creates the crate on the thread that owns that location.
        for (final Placement placement : placements) {
            final PlannedPlacement location = placement.location;
            final World world = Bukkit.getWorld(location.getWorld());
            if (world == null) {
                storeUnloadedPlacement(manager, placement.type.getIdentifier(), location);
                deferredWorld = true;
                continue;
            }
            // The block coordinates become the Location's whole-number coordinates, with no
            // centring offset.
            final Location target = new Location(world, location.getX(), location.getY(), location.getZ());
            chunks.add(execute(target,
                    () -> {
                        // Creation errors are handled inside the task, so the placement future
                        // still completes normally and one failed crate doesn't fail the whole
                        // import.
                        try {
                            // Every imported crate faces south, the same facing used for
                            // placements stored for unloaded worlds.
                            manager.createCrate(new Crate(manager, placement.type, target, FacingDirection.SOUTH),
                                    false);
                        } catch (final Exception exception) {
                            report.count("placements", -1);
                            report.note("placement-failed", "%crate%", placement.crate, "%position%",
                                    location.toString(), "%reason%", String.valueOf(exception.getMessage()));
                        }
                    }));
        }
        // One save is queued after all unloaded placements have been added, not one per placement.
        if (deferredWorld) {
            manager.getLocationsWorker().queueSave();
        }
        // Completes when every placement task has finished; with no loaded placements the list is
        // empty and the future is already complete.
        return CompletableFuture.allOf(chunks.toArray(new CompletableFuture[0]));
    }

    /**
     * Saves each imported crate type; apply runs this on the server thread only after every
     * placement task has finished.
     */
    private void persist() throws Exception {
        for (final CrateType crateType : crates) {
            plugin.getCratesManager().saveCrateType(crateType);
        }
    }

    /**
     * One timestamp is shared by all players, so every merge judges cooldowns against the same
     * moment.
     */
    private void migratePlayers(final boolean write) {
        final PlayersManager playersManager = plugin.getPlayersManager();
        final long now = System.currentTimeMillis();
        for (final PlannedPlayer source : plan.getPlayers()) {
            // A dry run merges into a throwaway PlayerData with id -1, so the report gets the same
            // counts while storage and the cache are left alone.
            if (!write) {
                PlayerDataMerge.apply(new PlayerData(-1, source.getUniqueId(), fallbackName(source)),
                        source, plan, mapping, now, report);
                continue;
            }
            try {
                migratePlayer(playersManager, source, now);
            } catch (final Exception exception) {
                report.count("players-failed", 1);
                // The failure is always counted and logged, but only the first few get their own
                // note.
                if (failureNotes++ < MAX_FAILURE_NOTES) {
                    report.note("player-failed", "%player%", source.getUniqueId(), "%reason%",
                            String.valueOf(exception.getMessage()));
                }
                Crates.getLogger().error("Could not migrate player data for " + source.getUniqueId(), exception);
            }
        }
        // Adds one summary note with the total number of players that could not be migrated.
        if (report.get("players-failed") > 0) {
            report.note("players-failed", "%amount%", report.get("players-failed"));
        }
    }

    /**
     * Replays global reward wins into the global stats tracker when writing, and counts them in
     * the report either way.
     */
    private void migrateGlobalWins(final boolean write) {
        final long now = System.currentTimeMillis();
        int addedCooldowns = 0;
        for (final PlannedRewardProgress win : plan.getGlobalWins()) {
            final String crateId = mapping.crateId(win.getCrateId());
            final String rewardId = mapping.rewardId(win.getCrateId(), win.getRewardId());
            final PlannedCrate plannedCrate = plan.getCrate(win.getCrateId());
            final PlannedReward plannedReward = plannedCrate == null ? null
                    : plannedCrate.getReward(win.getRewardId());
            // A win is dropped and counted when its crate or reward has no mapping, or when the
            // reward is missing from the planned crate.
            if (crateId == null || rewardId == null || plannedReward == null) {
                report.count("dropped-unmapped-crate-data", 1);
                continue;
            }
            // For rewards with a global cooldown, a cooldown that has already ended skips the win
            // entirely; a cooldown of zero or one still running marks the reward as won again,
            // which restarts the cooldown from now.
            if (plannedReward.getGlobalLimitCooldownSeconds() > 0L) {
                // For example, with now 1000 a win whose cooldown ends at 900 is skipped, while
                // one ending at 2000 or at 0 is marked.
                if (win.getCooldownUntil() > 0L && win.getCooldownUntil() <= now) {
                    continue;
                }
                if (write) {
                    Crates.getGlobalRewardStatsTracker().markRewardWon(crateId, rewardId);
                }
                ++addedCooldowns;
            }
            if (write) {
                // One increment per roll, so a win with three rolls calls the tracker three times;
                // zero or negative rolls add nothing here.
                for (int i = 0; i < win.getRolls(); ++i) {
                    Crates.getGlobalRewardStatsTracker().incrementWinAmount(crateId, rewardId);
                }
            }
            // Counted in dry runs as well, so the report shows what a write would add.
            report.count("global-wins", win.getRolls());
        }
        if (addedCooldowns > 0) {
            report.note("global-cooldown-restarted", "%amount%", addedCooldowns);
        }
    }

    /**
     * Data already cached for the player is merged in place, so the cache is never overwritten by
     * an older stored copy.
     */
    private void migratePlayer(final PlayersManager playersManager,
                               final PlannedPlayer source, final long now) throws Exception {
        final PlayerData cached = playersManager.getPlayers().get(source.getUniqueId());
        if (cached != null) {
            mergeCached(playersManager, cached, source, now);
            return;
        }
        final PlayerDataLayer layer = playersManager.getPlayerDataLayer();
        // Blocks this thread until the storage lookup finishes; a failed lookup throws and is
        // reported by migratePlayers.
        final PlayerDbModel stored = layer.fetchByUniqueId(source.getUniqueId()).get();
        final String fallbackName = fallbackName(source);
        final PlayerData data = stored == null
                ? new PlayerData(-1, source.getUniqueId(), fallbackName)
                : PlayerData.from(stored);
        // Stored rows without a name get the imported name, or the unique id when that is also
        // missing.
        if (data.getPlayerName() == null) {
            data.setPlayerName(fallbackName);
        }
        // Checked again after the blocking fetch, since the player's data may have been cached
        // while waiting; the merge then goes into that cached copy.
        final PlayerData liveCached = playersManager.getPlayers().get(source.getUniqueId());
        if (liveCached != null) {
            mergeCached(playersManager, liveCached, source, now);
            return;
        }
        PlayerDataMerge.apply(data, source, plan, mapping, now, report);
        // A player with no stored row is inserted, otherwise the existing row is updated, and the
        // call waits for the write.
        if (stored == null) {
            layer.insert(data.getDatabaseModel()).get();
        } else {
            layer.update(data.getDatabaseModel()).get();
        }
    }

    /**
     * Merges imported data into the cached player data on the owning thread and waits for it.
     *
     * @param source imported player totals
     * @param now migration timestamp
     */
    private void mergeCached(final PlayersManager playersManager, final PlayerData cached,
                             final PlannedPlayer source, final long now) {
        // An online player's data is merged on that player's thread, any other player's on the
        // server thread.
        final Player online = Bukkit.getPlayer(source.getUniqueId());
        final Runnable merge = () -> {
            PlayerDataMerge.apply(cached, source, plan, mapping, now, report);
            playersManager.updatePlayerData(cached);
        };
        (online != null ? sync(online, merge) : sync(merge)).join();
    }

    /**
     * A key whose item can't be resolved falls back to a tripwire hook, so every mapped key still
     * gets an item.
     */
    private Key buildKey(final PlannedKey source, final String id) {
        BaseItem item = resolve(source.getItem(), "key " + source.getSourceId());
        if (item == null) {
            item = BaseItem.from(Material.TRIPWIRE_HOOK);
        }
        // The planned name is applied only when the item has neither a custom name nor a display
        // name in its built meta.
        if (item.getCustomName() == null && !hasDisplayName(item)) {
            item.setCustomName(source.getName());
        }
        return new Key(true, id, source.isVirtual(), false, item);
    }

    /**
     * Starts from the default crate type and overwrites only what the plan supplies; the item and
     * block type stay default when the item can't be resolved.
     */
    private CrateType buildCrate(final PlannedCrate source, final String id) throws Exception {
        final CrateType crateType = CrateFacade.buildDefault(id);
        final BaseItem item = resolve(source.getItem(), "crate " + source.getSourceId());
        if (item != null) {
            crateType.setItem(item);
            applyBlockType(crateType, item, source.getSourceId());
        }
        crateType.setDisplayName(source.getDisplayName());
        crateType.setPermissionRequired(source.isPermissionRequired());
        crateType.setPermission(source.getPermission());
        crateType.setOpenCooldownSeconds(source.getOpenCooldownSeconds());
        crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

        // Insertion-ordered set, so key ids mapped from several source keys are kept once each, in
        // plan order, and unmapped keys are dropped.
        final Set<String> keys = new LinkedHashSet<>();
        for (final String sourceKeyId : source.getKeyIds()) {
            final String keyId = mapping.keyId(sourceKeyId);
            if (keyId != null) {
                keys.add(keyId);
            }
        }
        crateType.setKeyRequired(source.isKeyRequired());
        crateType.setLinkedKeysIds(keys);
        // Noted because a crate that requires keys but has none linked can't be opened with a key.
        if (source.isKeyRequired() && keys.isEmpty()) {
            report.note("crate-no-keys", "%crate%", source.getSourceId());
        }

        applyCost(crateType, source);
        if (!source.isPreviewEnabled()) {
            // An empty rewards menu name is how a disabled preview is carried over.
            crateType.setRewardsMenuName("");
        }
        if (source.isSelective()) {
            crateType.setRewardsMode(RewardsMode.SELECTIVE);
        }
        applyAnimation(crateType, source);
        // Only values above one replace the default maximum number of rewards won.
        if (source.getRewardsPerOpening() > 1) {
            crateType.setMaxWinRewards(source.getRewardsPerOpening());
        }
        crateType.setIdleEffects(buildIdleEffects(source));
        applyHologram(crateType.getHologramProperties(), source.getHologram());

        // Rewards keep plan order; each is built with its crate's source id for ids and notes.
        final List<CustomReward> rewards = new ArrayList<>();
        for (final PlannedReward sourceReward : source.getRewards()) {
            rewards.add(buildReward(source, sourceReward));
        }
        crateType.setRegisteredRewards(rewards);
        return crateType;
    }

    /**
     * The display item is chosen in order: the win item that is the planned display item, then the
     * display item resolved on its own, then the first win item, then a barrier with a note.
     */
    private CustomReward buildReward(final PlannedCrate plannedCrate, final PlannedReward source) {
        final String owner = "reward " + plannedCrate.getSourceId() + "/" + source.getSourceId();
        final CustomReward reward = new CustomReward();
        final List<Item> winItems = new ArrayList<>();
        BaseItem display = null;
        for (final PlannedItem sourceItem : source.getWinItems()) {
            final BaseItem imported = resolve(sourceItem, owner);
            if (imported != null) {
                winItems.add(imported);
                if (sourceItem == source.getDisplayItem()) {
                    // Cloned so later name and lore changes to the display don't also change the
                    // item that is handed out.
                    display = imported.clone();
                }
            }
        }
        // The display item is resolved separately only when it is not among the win items; when it
        // is, but failed to resolve, the first resolved win item is used instead.
        if (display == null && !source.getWinItems().contains(source.getDisplayItem())) {
            display = resolve(source.getDisplayItem(), owner);
        }
        if (display == null && !winItems.isEmpty()) {
            display = ((BaseItem) winItems.get(0)).clone();
        }
        if (display == null) {
            display = BaseItem.from(Material.BARRIER);
            report.note("reward-no-display", "%crate%", plannedCrate.getSourceId(), "%reward%", source.getSourceId());
        }
        // The planned name and description override the display item's own, and are skipped when
        // absent or empty.
        if (source.getName() != null) {
            display.setCustomName(source.getName());
        }
        if (!source.getDescription().isEmpty()) {
            display.setCustomLore(source.getDescription());
        }

        // Copied so appending grant commands leaves the planned list unchanged.
        final List<String> commands = new ArrayList<>(source.getCommands());
        for (final Map.Entry<String, Integer> grant : source.getKeyGrants().entrySet()) {
            final String internalKeyId = mapping.keyId(grant.getKey());
            if (internalKeyId == null) {
                report.note("reward-grant-unmapped", "%reward%", owner, "%target%", grant.getKey());
                continue;
            }
            // For example, a grant of 2 for a source key mapped to vote_key adds "phoenixcrates
            // giveKey vote_key %player% 2".
            commands.add("phoenixcrates giveKey " + internalKeyId + " %player% " + grant.getValue());
        }
        for (final Map.Entry<String, Integer> grant : source.getCrateGrants().entrySet()) {
            final String internalCrateId = mapping.crateId(grant.getKey());
            if (internalCrateId == null) {
                report.note("reward-grant-unmapped", "%reward%", owner, "%target%", grant.getKey());
                continue;
            }
            commands.add("phoenixcrates giveCrate " + internalCrateId + " %player% " + grant.getValue());
        }

        // Uses the same mapping as migrateGlobalWins, so imported win counts attach to this
        // reward.
        reward.setIdentifier(mapping.rewardId(plannedCrate.getSourceId(), source.getSourceId()));
        reward.setDisplayItem(display);
        reward.setWinItems(winItems);
        reward.setWinCommands(commands);
        reward.setWeight(source.getChance());
        reward.setBroadcast(source.isBroadcast());
        reward.setWinLimits(source.getPlayerLimit());
        reward.setWinLimitCooldown(source.getPlayerLimitCooldownSeconds());
        reward.setGlobalWinLimit(source.getGlobalLimit());
        reward.setGlobalWinLimitCooldown(source.getGlobalLimitCooldownSeconds());
        reward.setRestrictedPermissions(new ArrayList<>(source.getRestrictedPermissions()));
        reward.setRequiredPermissions(new ArrayList<>(source.getRequiredPermissions()));
        // On the Lite edition the cooldowns are still stored but noted, as they need a premium
        // edition.
        if (plugin.getEdition() == Edition.LITE
                && (source.getPlayerLimitCooldownSeconds() > 0L || source.getGlobalLimitCooldownSeconds() > 0L)) {
            report.note("reward-cooldown-premium", "%reward%", owner);
        }
        return reward;
    }

    /**
     * A zero or negative cost leaves the crate free, with no engine set.
     */
    private void applyCost(final CrateType crateType, final PlannedCrate source) {
        if (source.getCost() <= 0.0D) {
            return;
        }
        final CostEngineType engine;
        try {
            // The engine name must match a CostEngineType constant exactly; otherwise the cost is
            // dropped and noted with its amount and engine.
            engine = CostEngineType.valueOf(source.getCostEngine());
        } catch (final IllegalArgumentException unknown) {
            report.note("crate-cost-dropped", "%crate%", source.getSourceId(), "%cost%",
                    source.getCost() + " " + source.getCostEngine());
            return;
        }
        crateType.setOpenCostEngine(engine);
        crateType.setOpenMoneyCost(source.getCost());
        crateType.setOpenCostCurrency(source.getCostCurrency());
        // On the Lite edition a premium engine is still set but noted.
        if (engine.isPremium() && plugin.getEdition() == Edition.LITE) {
            report.note("crate-cost-premium", "%crate%", source.getSourceId(), "%engine%", engine.name());
        }
    }

    /**
     * Copies the mapped opening and display phases onto every opening animation of the default
     * crate type; a phase that is absent or unknown leaves the existing one.
     */
    private void applyAnimation(final CrateType crateType, final PlannedCrate source) {
        final OpeningPhase opening = phase(PhaseType.OPENING, source.getOpeningPhase(), source);
        final OpeningPhase display = phase(PhaseType.DISPLAYING, source.getDisplayPhase(), source);
        if (opening == null && display == null) {
            return;
        }
        final List<OpeningAnimation> animations = crateType.getOpeningAnimations().list();
        for (final OpeningAnimation animation : animations) {
            if (opening != null) {
                // Each animation gets its own clone, so the animations don't share one phase
                // object.
                animation.setOpenPhase(opening.clone());
            }
            if (display != null) {
                animation.setDisplayPhase(display.clone());
            }
        }
    }

    /**
     * A null identifier means the plan sets no phase; an identifier missing from the registry is
     * noted and also yields null.
     */
    private OpeningPhase phase(final PhaseType type, final String identifier, final PlannedCrate source) {
        if (identifier == null) {
            return null;
        }
        final Optional<AnimationPhase> phase = AnimationsRegistry.getInstance().getPhaseById(type, identifier);
        if (phase.isEmpty()) {
            report.note("crate-phase-missing", "%crate%", source.getSourceId(), "%phase%", identifier);
            return null;
        }
        // The registered phase is used with empty properties, so none of its settings are
        // overridden.
        return new OpeningPhase(phase.get(), AnimationProperties.empty());
    }

    /**
     * Returns no effects when the plan has no effect model, otherwise exactly one effect.
     */
    private List<IdleEffect> buildIdleEffects(final PlannedCrate source) {
        final List<IdleEffect> effects = new ArrayList<>();
        final String sourceType = source.getEffectModel();
        if (sourceType == null) {
            return effects;
        }
        // Matching is exact and case-sensitive, and unknown names fall back to DEFAULT.
        final IdleEffectType target = switch (sourceType) {
            case "simple" -> IdleEffectType.DEFAULT;
            case "helix", "spiral" -> IdleEffectType.SPIRAL;
            case "tornado" -> IdleEffectType.CONICAL_SPIRAL;
            case "vortex", "sphere" -> IdleEffectType.CIRCLE;
            case "pulsar" -> IdleEffectType.PULSE;
            case "heart" -> IdleEffectType.FLOWER;
            default -> IdleEffectType.DEFAULT;
        };
        // Every model except simple, spiral, tornado and pulsar is noted as approximated,
        // including helix and unknown names.
        if (!sourceType.equals("simple") && !sourceType.equals("spiral") && !sourceType.equals("tornado")
                && !sourceType.equals("pulsar")) {
            report.note("crate-effect-approximated", "%crate%", source.getSourceId(), "%effect%", sourceType, "%target%", target.name());
        }
        // On the Lite edition a premium target is noted and a CIRCLE effect with the same particle
        // and colour is used instead.
        if (target.isPremium() && plugin.getEdition() == Edition.LITE) {
            report.note("crate-effect-premium", "%crate%", source.getSourceId(), "%effect%", target.name());
            effects.add(new IdleEffect(IdleEffectType.CIRCLE, new IdleEffectData(
                    particle(source), color(source.getEffectColor()), 0, 0, 0, 0, 0.1, 2)));
            return effects;
        }
        effects.add(new IdleEffect(target, new IdleEffectData(
                particle(source), color(source.getEffectColor()), 0, 0, 0, 0, 0.1, 2)));
        return effects;
    }

    /**
     * Missing, blank or literal "null" particles become REDSTONE, as do both dust names.
     */
    private ParticleEffect particle(final PlannedCrate source) {
        final String sourceParticle = source.getEffectParticle();
        if (sourceParticle == null || sourceParticle.trim().isEmpty() || sourceParticle.equalsIgnoreCase("null")) {
            return ParticleEffect.REDSTONE;
        }
        // For example, " flame " becomes "FLAME" and matches only a ParticleEffect constant with
        // exactly that name.
        final String name = sourceParticle.trim().toUpperCase(Locale.ROOT);
        if (name.equals("DUST") || name.equals("DUST_COLOR_TRANSITION")) {
            return ParticleEffect.REDSTONE;
        }
        for (final ParticleEffect candidate : ParticleEffect.values()) {
            if (candidate.name().equals(name)) {
                return candidate;
            }
        }
        // Unknown particle names are noted and fall back to REDSTONE, so an effect is always
        // built.
        report.note("crate-particle-unmapped", "%crate%", source.getSourceId(), "%particle%", sourceParticle);
        return ParticleEffect.REDSTONE;
    }

    /**
     * Parses "r,g,b"; extra parts are ignored, and a null string, fewer than three parts or a part
     * that isn't a whole number gives white.
     */
    private static Color color(final String source) {
        if (source == null) {
            return Color.WHITE;
        }
        final String[] parts = source.split(",");
        if (parts.length < 3) {
            return Color.WHITE;
        }
        try {
            return new Color(clamp(parts[0]), clamp(parts[1]), clamp(parts[2]));
        } catch (final NumberFormatException invalid) {
            return Color.WHITE;
        }
    }

    /**
     * Parses one channel and forces it into 0 to 255, so "300, -4, 12" gives 255, 0 and 12.
     */
    private static int clamp(final String value) {
        return Math.max(0, Math.min(255, Integer.parseInt(value.trim())));
    }

    /**
     * A disabled hologram gets an empty line list and keeps all other defaults.
     */
    private void applyHologram(final HologramProperties target, final PlannedHologram source) {
        if (!source.isEnabled()) {
            target.set("lines", new ArrayList<>());
            return;
        }
        // Empty planned lines keep the default lines rather than clearing them.
        if (!source.getLines().isEmpty()) {
            target.set("lines", new ArrayList<>(source.getLines()));
        }
        // The offset is always copied; the remaining properties change only when the plan supplies
        // them.
        target.setOffset(source.getOffset());
        if (source.getLineGap() != null) {
            target.setLineGap(source.getLineGap());
        }
        if (source.getTextOpacity() != null) {
            target.setTextOpacity(source.getTextOpacity());
        }
        if (source.getSeeThrough() != null) {
            target.setSeeThrough(source.getSeeThrough());
        }
        if (source.getShadow() != null) {
            target.setShadow(source.getShadow());
        }
        if (source.getBillboard() != null) {
            try {
                // Matched against the Billboard constants in upper case; an unknown value is noted
                // and the default billboard stays.
                target.setBillboard(FakeDisplayEntity.Billboard.valueOf(
                        source.getBillboard().toUpperCase(Locale.ROOT)));
            } catch (final IllegalArgumentException unsupported) {
                report.note("hologram-billboard", "%billboard%", source.getBillboard());
            }
        }
    }

    /**
     * Hook items are skipped, and items whose built material is not a placeable block keep the
     * default block type.
     */
    private void applyBlockType(final CrateType crateType, final BaseItem item, final String crateId) {
        if (item instanceof HookItem) {
            return;
        }
        try {
            final Material material = item.build().getType();
            if (!material.isBlock() || material.isAir()) {
                return;
            }
            final ComplexMaterial complexMaterial = ComplexMaterial.of(material);
            // Materials with no ComplexMaterial, or that are server materials, are noted instead
            // of used.
            if (complexMaterial == null || complexMaterial.isServerMaterial()) {
                report.note("crate-block-unsupported", "%crate%", crateId, "%block%", material.name());
            } else {
                crateType.setBlockType(new CrateBlockType(complexMaterial));
            }
        } catch (final RuntimeException ignored) {
            // Items that cannot be built keep the default block type.
        }
    }

    /**
     * The owner label names the key, crate or reward in any notes written while converting the
     * item.
     */
    private BaseItem resolve(final PlannedItem item, final String owner) {
        return item == null ? null : item.toBaseItem(report, owner);
    }

    /**
     * False for hook items and for items that can't be built, so buildKey then applies the planned
     * name.
     */
    private static boolean hasDisplayName(final BaseItem item) {
        try {
            return !(item instanceof HookItem)
                    && item.build().hasItemMeta() && item.build().getItemMeta().hasDisplayName();
        } catch (final RuntimeException unavailable) {
            return false;
        }
    }

    /**
     * Appends the placement to the saved locations under the crate type's id; commit queues one
     * save afterwards.
     */
    private void storeUnloadedPlacement(final CratesManager manager, final String crateId,
                                        final PlannedPlacement location) {
        final CrateLocation target = new CrateLocation(location.getWorld(), location.getX(),
                location.getY(), location.getZ(), FacingDirection.SOUTH);
        manager.getLocationsConfiguration().updateLocations(locations ->
                locations.computeIfAbsent(crateId, ignored -> new ArrayList<>()).add(target));
    }

    /**
     * The unique id string stands in when the source has no player name.
     */
    private static String fallbackName(final PlannedPlayer source) {
        return source.getName() != null ? source.getName() : source.getUniqueId().toString();
    }

    /**
     * Runs a task on the server thread.
     *
     * @param task task to execute
     * @return completed when the task finished, exceptionally if it failed
     */
    static CompletableFuture<Void> sync(final Runnable task) {
        // Returned unfinished; the scheduler finishes it once the task has run on the server
        // thread.
        final CompletableFuture<Void> future = new CompletableFuture<>();
        Crates.getScheduler().runSync(() -> complete(future, task));
        return future;
    }

    /**
     * Runs a task on the thread owning the given location.
     *
     * @param location target location
     * @param task task to execute
     * @return completed when the task finished, exceptionally if it failed
     */
    private static CompletableFuture<Void> execute(final Location location, final Runnable task) {
        // Lets each crate be created on whichever thread the scheduler assigns to that location.
        final CompletableFuture<Void> future = new CompletableFuture<>();
        Crates.getScheduler().execute(location, () -> complete(future, task));
        return future;
    }

    /**
     * Runs a task on the thread owning the given player.
     *
     * @param player target player
     * @param task task to execute
     * @return completed when the task finished, exceptionally if it failed
     */
    private static CompletableFuture<Void> sync(final Player player, final Runnable task) {
        // Lets the merge touch an online player's data on the thread the scheduler assigns to that
        // player.
        final CompletableFuture<Void> future = new CompletableFuture<>();
        Crates.getScheduler().runSync(player, () -> complete(future, task));
        return future;
    }

    /**
     * Catches every Throwable so the future always finishes; otherwise a failed task would leave
     * callers that join or chain on it waiting forever.
     */
    private static void complete(final CompletableFuture<Void> future, final Runnable task) {
        try {
            task.run();
            future.complete(null);
        } catch (final Throwable error) {
            future.completeExceptionally(error);
        }
    }

    /**
     * A placement that passed planning: the source crate id used in notes, the built type, and the
     * planned block.
     */
    private static final class Placement {
        private final String crate;
        private final CrateType type;
        private final PlannedPlacement location;

        private Placement(final String crate, final CrateType type, final PlannedPlacement location) {
            this.crate = crate;
            this.type = type;
            this.location = location;
        }
    }

    /**
     * Gathers every planned entry for one block; crate and type belong to the first claimant, and
     * sources lists every crate id that named the block, in plan order.
     */
    private static final class BlockClaim {
        private final String crate;
        private final CrateType type;
        private final PlannedPlacement location;
        private final Set<String> sources = new LinkedHashSet<>();
        /**
         * Starts at one for the first claim and counts every later entry, including repeats by the
         * same crate.
         */
        private int entries = 1;

        private BlockClaim(final String crate, final CrateType type, final PlannedPlacement location) {
            this.crate = crate;
            this.type = type;
            this.location = location;
            this.sources.add(crate);
        }

        /**
         * Adding an id already present leaves sources unchanged but still raises the entry count,
         * which is how duplicates within one crate are found.
         */
        private void claimedBy(final String source) {
            this.sources.add(source);
            ++this.entries;
        }
    }
}
