/*
 * Represents one crate placed at a fixed block location and runs its whole lifecycle there. The
 * constructor builds the display component, the idle animation and the preview item. load() then
 * creates the visuals on the location's scheduler and subscribes the crate to the manager's ticks.
 * On each tick(), the crate prunes dead sessions, refreshes the hologram, drives the idle
 * animation and re-reads nearby players. openCrate() runs a fixed sequence: gate checks, key
 * lookup, cooldown, money withdrawal, key removal, then a CrateOpeningSession. Sessions are
 * tracked per player UUID in currentSessions and in the static OPENING_SESSIONS, and are torn down
 * through runOnCrateRegion so that cleanup runs on the thread that owns the crate's location.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.events.CrateOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.dashboard.CratesDashboard;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Pair;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.hologram.CrateHologram;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;
import com.norsavo.phoenixcrates.managers.tasks.TaskSubscriber;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Crate implements CrateInstance, TaskSubscriber {

    /**
     * Static, so it is shared by every crate. unloadSession removes entries from it by passing
     * both the player ID and the exact session object.
     */
    public static final ListMap<UUID, CrateOpeningSession> OPENING_SESSIONS = new ListMap<>();

    /**
     * The crate manager
     */
    @Getter private final CratesManager manager;

    /**
     * The crate type
     */
    @Getter private final CrateType type;

    /**
     * The crate location
     */
    @Getter protected final Location location;

    /**
     * The crate facing direction
     */
    @Getter protected FacingDirection facingDirection;

    /**
     * The crate display component
     */
    @Getter protected EngineDisplayComponent displayComponent;

    /**
     * The crate hologram
     */
    @Getter private CrateHologram hologram;

    /**
     * The crate preview item
     */
    @Getter private final PreviewItem previewItem;

    /**
     * The crate idle animation
     */
    @Getter private IdleCrateAnimation idleAnimation;

    /**
     * The nearby players who are close to this crate
     */
    private final List<Player> nearbyPlayers = new ArrayList<>();

    /**
     * The current players who are opening this crate at the moment
     */
    @Getter private final Map<UUID, CrateOpeningSession> currentSessions = new ConcurrentHashMap<>();

    /**
     * The metadata of this crate
     */
    @Getter private final Map<String, Object> metadata = new HashMap<>();

    /**
     * If the crate is loaded
     */
    @Getter private boolean loaded;

    /**
     * Time delta
     */
    @Getter protected int delta;

    /**
     * Creates a new crate instance
     * @param manager the crate manager
     * @param type the crate type
     * @param location the crate location
     * @param facingDirection the crate facing direction
     */
    public Crate(CratesManager manager, CrateType type, Location location, FacingDirection facingDirection) throws Exception {
        // The constructor declares Exception because loadStandByAnimations can throw while
        // building idle effects.
        this.manager = manager;
        this.type = type;
        // Only the world and coordinates are copied, so the caller's yaw and pitch are dropped.
        // Later changes to the caller's Location do not move the crate. The yaw is set later from
        // facingDirection in loadDisplay and setFacingDirection.
        this.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
        this.facingDirection = facingDirection;
        // The display component is created before loadStandByAnimations and PreviewItem, and both
        // of those receive this partly built crate.
        this.displayComponent = type.getEngineType().createDisplayComponent(this);
        loadStandByAnimations();
        this.previewItem = new PreviewItem(this);
    }

    /**
     * Refresh the nearby players list
     */
    private void refreshNearbyPlayers() {
        // Both refreshing and reading this list lock on the list itself. It is cleared and
        // refilled in place, so holders of the reference see the new contents.
        synchronized (nearbyPlayers) {
            nearbyPlayers.clear();
            nearbyPlayers.addAll(BukkitUtil.getNearbyPlayers(location, Crates.getConfiguration().getCratesRenderRadius()));
        }
    }

    /**
     * Gets the nearby players who are close to this crate
     * @return the nearby players list
     */
    public List<Player> getNearbyPlayers() {
        synchronized (nearbyPlayers) {
            // Returns the same list object that refreshNearbyPlayers clears and refills, not a
            // snapshot.
            return nearbyPlayers;
        }
    }

    /**
     * Loads the crate
     * @param updateBlock if the block should be updated
     */
    public void load(boolean updateBlock) {
        // The work runs through runSync tied to the crate location. Subscribing inside the same
        // runnable means tick() only starts after loadDisplay has created the display.
        BukkitUtil.runSync(PhoenixCrates.getLegacyInstance(), location, () -> {
            loadDisplay(updateBlock, true, true);
            manager.subscribeTask(this);
        });
    }

    /**
     * Loads all crate display components.
     */
    protected void loadDisplay(boolean updateBlock, boolean displayHologram, boolean displayPreviewItem) {
        // The nearby-player list is re-read here only when updateBlock is true. Otherwise it waits
        // for the refresh that tick() does every 30 ticks.
        if (updateBlock) refreshNearbyPlayers();

        // An UNKNOWN direction is resolved once from the placed block's face through the NMS
        // factory and stored, so later loads skip this lookup.
        if(facingDirection == FacingDirection.UNKNOWN) {
            BlockFace bukkitFace = Utilities.getNMSFactory().getBlockFace(location.getBlock());
            facingDirection = FacingDirection.valueOf(FacingDirection.fromBukkit(bukkitFace).name());
        }

        location.setYaw((float) facingDirection.getDirection());

        // Load hologram
        if(displayHologram) {
            // Any existing hologram is despawned before it is replaced, so a reload does not leave
            // the old one spawned.
            if(hologram != null) hologram.despawn();
            hologram = type.getHologramProperties().createHologram(this);
            hologram.moveTo(getHologramLocation());
        }

        // Load display
        displayComponent.create(updateBlock);

        // The preview item loads only when the caller asks for it and the crate type enables it.
        if(displayPreviewItem && type.isPreviewItemEnabled())
            previewItem.load();
    }

    /**
     * Always returns false, so the manager subscription never ends on its own. It stops only
     * through unsubscribeTask in unload().
     */
    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void tick() {
        // Finished sessions are dropped straight from the map here, without going through
        // unloadSession.
        currentSessions.entrySet().removeIf(sessionEntry -> sessionEntry.getValue().isFinished());

        // Refresh hologram
        if(delta++ % Crates.getConfiguration().getHologramRefreshRate() == 0 && hologram != null) {
            hologram.refresh();
        }

        // Close sessions
        List<UUID> toRemove = Lists.newArrayList();
        List<Player> inSession = Lists.newArrayList();
        for (Map.Entry<UUID, CrateOpeningSession> entry : currentSessions.entrySet()) {
            CrateOpeningSession session = entry.getValue();
            if (session.isUnloaded() || !session.getPlayer().isOnline()) {
                toRemove.add(entry.getKey());
                continue;
            }
            inSession.add(session.getPlayer());
        }
        for (UUID playerId : toRemove) unloadSession(playerId, true);

        // Update idle animation stuff
        idleAnimation.setIgnoredPlayers(inSession);
        if(type.isSimultaneousOpeningsEnabled() || currentSessions.isEmpty())
            idleAnimation.tick();

        // Update nearby players
        if(delta % 30 == 0) {
            refreshNearbyPlayers();
        }

        displayComponent.tick();
        previewItem.tick();
    }

    public boolean hasActiveSession() {
        return !currentSessions.isEmpty();
    }

    /**
     * Cleanly unload a session
     * @param playerId the player ID
     */
    public void unloadSession(UUID playerId, boolean force) {
        // The session is removed from the map up front; an unknown player ID returns without doing
        // anything. The overload below then runs the actual unload on the crate's region.
        CrateOpeningSession session = currentSessions.remove(playerId);
        if(session == null) return;
        unloadSession(session, force);
    }

    /**
     * Cleanly unload a session
     * @param session the session to be unloaded
     */
    public void unloadSession(CrateOpeningSession session, boolean force) {
        // The finally block removes the session from both registries even if session.unload
        // throws. The identity check stops it from removing a newer session that the same player
        // may have started in the meantime.
        if (session == null) return;
        runOnCrateRegion(() -> {
            try {
                session.unload(force);
            } finally {
                UUID playerId = session.getContext().getPlayerId();
                OPENING_SESSIONS.remove(playerId, session);
                if (currentSessions.get(playerId) == session)
                    currentSessions.remove(playerId);
            }
        });
    }

    /**
     * When the plugin is enabled and the current thread does not own the crate's location, the
     * work is scheduled there. Otherwise, including when the plugin is disabled, it runs
     * immediately on the calling thread.
     */
    public void runOnCrateRegion(Runnable runnable) {
        ServerScheduler scheduler = Crates.getScheduler();
        if (getPlugin().isEnabled() && !scheduler.isOwnedByCurrentThread(location)) {
            scheduler.runSync(location, runnable);
            return;
        }
        runnable.run();
    }

    /**
     * Unloads the crate
     * @param updateBlock if the block should be updated
     */
    public void unload(boolean updateBlock) {
        // Unsubscribing first stops tick() from touching sessions during teardown. The values are
        // copied because each unloadSession call removes entries from currentSessions.
        runOnCrateRegion(() -> {
            manager.unsubscribeTask(this);
            for (CrateOpeningSession session : new ArrayList<>(currentSessions.values())) unloadSession(session, true);
            currentSessions.clear();
            displayComponent.destroy(updateBlock);
            if(hologram != null) hologram.despawn();
            previewItem.unload();
        });
    }

    /**
     * Reloads the crate
     */
    public void reload() {
        // The unload(false) call nests runOnCrateRegion, so it runs inline when this thread
        // already owns the location. load(false) then schedules loadDisplay, and
        // loadStandByAnimations swaps in a fresh idle animation. Exceptions are logged, not
        // rethrown.
        runOnCrateRegion(() -> {
            try {
                unload(false);
                this.displayComponent = type.getEngineType().createDisplayComponent(this);
                this.hologram = type.getHologramProperties().createHologram(this);
                this.hologram.moveTo(getHologramLocation());
                load(false);
                loadStandByAnimations();
            } catch (Exception ex) {
                Crates.getLogger().error("Error reloading crate", ex);
            }
        });
    }

    @Override
    public void openCrate(OpeningContext data) throws CrateOpeningException {
        Player player = data.getPlayer();

        // Check if safe-mode is enabled.
        if (getPlugin().isSafeMode()) {
            throw new CrateOpeningException(Translations.t("safe-mode.open-locked")[0], false);
        }

        // Check if opening is paused
        if(manager.isOpeningPaused()) {
            throw new CrateOpeningException(Translations.t("crate.reload-in-progress")[0], false);
        }

        // With simultaneous openings, a claimed session is force-unloaded and the opening
        // continues. If quick-open is configured, a sneaking player skips the running session,
        // while a non-sneaking player gets a message. Otherwise the call returns silently. Without
        // simultaneous openings, any running session blocks: the player's own session makes the
        // call return, and another player's session throws.
        if(type.isSimultaneousOpeningsEnabled()) {
            CrateOpeningSession playerSession = currentSessions.get(player.getUniqueId());
            if(playerSession != null) {
                if (playerSession.isClaimed()) {
                    unloadSession(playerSession, true);
                } else if(Crates.getConfiguration().isCratesQuickOpen()) {
                    if (player.isSneaking()) {
                        unloadSession(playerSession, true); // Player is sneaking, open the crate instantly
                    } else {
                        throw new CrateOpeningException(Translations.t("crate.quick-open-available")[0], false);
                    }
                } else {
                    return;
                }
            }
        } else if(!currentSessions.isEmpty()) {
            if (currentSessions.containsKey(player.getUniqueId())) return;
            throw new CrateOpeningException(Translations.t("crate.already-opening")[0]);
        }

        // Validate conditions
        if(type.isPermissionRequired() && !player.hasPermission(type.getPermission())) {
            throw new CrateOpeningException(Translations.t("crate.no-permission", "%permission%", type.getPermission())[0]);
        }
        if(getType().getRegisteredRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-rewards")[0]);
        }
        if (RewardHealth.isEveryRewardBroken(getType())) {
            throw new CrateOpeningException(Translations.t("crate.rewards-broken")[0], false);
        }
        if(getType().getAvailableRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        PlayerData playerRecord = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if(playerRecord == null) {
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0]);
        }
        // This per-player list can be empty even when the type has rewards, because
        // getAvailableRewards drops rewards hidden by win limits or restrictions that have no
        // enabled alternative.
        List<? extends BaseReward> rewards = getAvailableRewards(player);
        if(rewards.isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        int requiredKeys = data.getRequiredKeys();
        // A main-hand requirement only exists for random openings; other contexts search the whole
        // inventory.
        boolean requireKeyInMainHand = data instanceof OpeningContext.RandomOpeningContext && ((OpeningContext.RandomOpeningContext) data).isRequireKeyInMainHand();

        Map<Integer, Pair<Key, Integer>> keySlots = new HashMap<>();
        boolean keyOrCost = isKeyOrCost();
        boolean useKeys = type.isKeyRequired();
        if (type.isKeyRequired()) {
            List<Key> keys = KeyFacade.getCrateKeys(type);
            if (keys.isEmpty()) {
                throw new CrateOpeningException(Translations.t("crate.no-linked-key")[0]);
            }
            // collectKeySlots fills keySlots and returns the shortfall. When keys can replace the
            // cost, any shortfall switches to paying and clears keySlots so no keys are taken.
            // Otherwise, with 3 keys required, owning none (missing 3) reports the linked key
            // names, and owning 1 (missing 2) reports the generic no-keys message.
            int missingKeys = collectKeySlots(player, playerRecord, keys, requiredKeys, requireKeyInMainHand, keySlots);
            if (missingKeys > 0 && keyOrCost) {
                useKeys = false;
                keySlots.clear();
            } else if(missingKeys == requiredKeys) {
                String keysDisplays = keys.stream().map(key -> key.getFormattedDisplayName(player)).collect(Collectors.joining(", "));
                throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", keysDisplays)[0]);
            } else if(missingKeys > 0) {
                throw new CrateOpeningException(Translations.t("crate.no-keys")[0]);
            }
        }

        // Check cooldown
        long currentCooldown = (playerRecord.getCrateCooldown(type.getIdentifier()) + (type.getOpenCooldownSeconds() * 1000L));
        if (System.currentTimeMillis() < currentCooldown) {
            double leftMillis = currentCooldown - System.currentTimeMillis();
            throw new CrateOpeningException(Translations.t("crate.cooldown-wait", "%cooldown%", Translations.formatTime((int) (leftMillis / 1000D) + 1))[0]);
        }

        // Check crate cost
        CostEngineType costEngine = type.getOpenCostEngine();
        String costCurrency = type.getOpenCostCurrency();
        double paidCost = 0D;
        // Money is charged when a cost exists and either keys do not skip the cost or keys were
        // not used. The cost multiplies by paid openings only when no keys are used: a cost of 100
        // with 3 required keys in a random opening charges 300, while a key opening charges 100
        // once.
        if(type.getOpenMoneyCost() > 0 && (!keyOrCost || !useKeys)) {
            double totalCost = type.getOpenMoneyCost() * (useKeys ? 1 : getPaidOpenings(data));
            if (costEngine.isPremium() && Crates.getPlugin().getEdition() == Edition.LITE) {
                throw new CrateOpeningException(Translations.t("plans.unlock-premium")[0], false);
            }

            if (!costEngine.isInstalled()) {
                throw new CrateOpeningException(Translations.t("crate.cost-engine-not-installed")[0], false);
            }

            if (!costEngine.hasEnough(player, totalCost, costCurrency)) {
                throw new CrateOpeningException(Translations.t("crate.no-money-" + costEngine.name().toLowerCase(), "%money%", costEngine.format(totalCost, costCurrency))[0], false);
            }

            // Remove money
            costEngine.withdraw(player, totalCost, costCurrency);
            paidCost = totalCost;
            Translations.send(player, Translations.t("crate.money-used-" + costEngine.name().toLowerCase(), "%money_consumed%", costEngine.format(totalCost, costCurrency))[0]);
        }

        // Add cooldown
        if (type.getOpenCooldownSeconds() > 0) {
            playerRecord.addCrateCooldown(type.getIdentifier(), System.currentTimeMillis());
        }

        // Remove keys
        if(useKeys) {
            Map<Key, Integer> keysAmount = new HashMap<>();
            if(!keySlots.isEmpty()) {
                for (Map.Entry<Integer, Pair<Key, Integer>> entry : keySlots.entrySet()) {
                    Key key = entry.getValue().first;
                    int amount = entry.getValue().second;
                    keysAmount.put(key, keysAmount.getOrDefault(key, 0) + amount);
                    if (key.isVirtual()) { // Remove virtual key
                        playerRecord.setVirtualKeys(key.getIdentifier(), Math.max(0, playerRecord.getVirtualKeys(key.getIdentifier()) - amount));
                    } else {
                        // The slot index comes from collectKeySlots: 0 and up for storage, 36 +
                        // armor index for armor, and 40 for the off hand.
                        ItemStack item = player.getInventory().getItem(entry.getKey());
                        if (item.getAmount() - amount <= 0) {
                            player.getInventory().setItem(entry.getKey(), new ItemStack(Material.AIR));
                        } else {
                            item.setAmount(item.getAmount() - amount);
                        }
                    }
                }
            }
            // The context always gets a key map, empty when keys were not used, which the
            // dashboard tracking and the session then read.
            data.setKeysAmount(keysAmount);
        } else {
            data.setKeysAmount(new HashMap<>());
        }

        // Fire bukkit event
        Bukkit.getPluginManager().callEvent(new CrateOpenEvent(this, player));

        // Tracking
        CratesDashboard.opened(type, player, data, data.getKeysAmount());

        // Start session
        CrateOpeningSession session = new CrateOpeningSession(this, data);
        session.setPaidCost(paidCost, costEngine, costCurrency);
        session.load();
        currentSessions.put(player.getUniqueId(), session);
        manager.registerOpeningSession(session);

        // Save player data
        playerRecord.incrementOpenedCratesAmount(type.getIdentifier(), data.getRequiredKeys());
        player.saveData();
    }

    /**
     * Runs a trial opening without permission, key, cooldown or cost checks, using the type's
     * reward list rather than the per-player filter. Unlike openCrate, an existing session of the
     * same player throws instead of returning. Selective mode picks one reward at random, while
     * random mode opens with one key and no main-hand requirement.
     */
    public void testOpen(Player player) throws CrateOpeningException {
        if (getPlugin().isSafeMode()) {
            throw new CrateOpeningException(Translations.t("safe-mode.open-locked")[0], false);
        }
        if (manager.isOpeningPaused()) {
            throw new CrateOpeningException(Translations.t("crate.reload-in-progress")[0], false);
        }
        if (currentSessions.containsKey(player.getUniqueId())) {
            throw new CrateOpeningException(Translations.t("test-open.already-opening")[0], false);
        }
        if (!type.isSimultaneousOpeningsEnabled() && !currentSessions.isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.already-opening")[0], false);
        }
        PlayerData playerRecord = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if(playerRecord == null) {
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0], false);
        }

        List<CustomReward> rewards = type.getAvailableRewards();
        if(rewards.isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0], false);
        }
        OpeningContext data = type.getRewardsMode() == RewardsMode.SELECTIVE
                ? OpeningContext.selective(player, rewards.get(new Random().nextInt(rewards.size())))
                : OpeningContext.random(player, false, 1);
        data.setKeysAmount(new HashMap<>());

        CrateOpeningSession session = new CrateOpeningSession(this, data);
        session.setTestRun(true);
        Translations.send(player, Translations.t("test-open.started", "%crate%", type.getFormattedDisplayName(player)));
        session.load();
        currentSessions.put(player.getUniqueId(), session);
        manager.registerOpeningSession(session);
    }

    /**
     * Random openings pay once per required key with a minimum of one, so 0 keys gives 1 and 4
     * keys give 4. All other contexts pay once.
     */
    private static int getPaidOpenings(OpeningContext data) {
        return data instanceof OpeningContext.RandomOpeningContext
                ? Math.max(1, data.getRequiredKeys())
                : 1;
    }

    /**
     * Keys replace the money cost only when the type says so, keys are required, a cost exists,
     * and the edition is not LITE.
     */
    public boolean isKeyOrCost() {
        return type.isKeySkipsCost()
                && type.isKeyRequired()
                && type.getOpenMoneyCost() > 0
                && Crates.getPlugin().getEdition() != Edition.LITE;
    }

    /**
     * Runs collectKeySlots against a throwaway map, so nothing is removed. The result is true only
     * when no key is missing.
     */
    public boolean hasKeysToSkipCost(Player player, int requiredKeys, boolean requireKeyInMainHand) {
        if (!isKeyOrCost()) return false;
        PlayerData playerRecord = Crates.getPlayersManager().getPlayerIfCached(player, true);
        List<Key> keys = KeyFacade.getCrateKeys(type);
        if (playerRecord == null || keys.isEmpty()) return false;
        return collectKeySlots(player, playerRecord, keys, requiredKeys, requireKeyInMainHand, new HashMap<>()) == 0;
    }

    /**
     * Walks the linked keys in order, lowering missingKeys and recording in keySlots how many keys
     * to take from which slot. Each match takes the full stack if that does not exceed the need,
     * else only the remainder. For example, with 5 needed, a stack of 3 records 3 and leaves 2,
     * then a stack of 10 records 2 and leaves 0.
     */
    private int collectKeySlots(
            Player player,
            PlayerData playerRecord,
            List<Key> keys,
            int requiredKeys,
            boolean requireKeyInMainHand,
            Map<Integer, Pair<Key, Integer>> keySlots) {
        int missingKeys = requiredKeys;
        int keyIndex = 0;
        for (Key key : keys) {
            // keyIndex is 1-based, so the virtual entries become -1, -2 and so on, and never
            // collide with real slot indexes, which start at 0. A virtual entry is recorded even
            // when it contributes zero keys.
            keyIndex++;
            if (missingKeys == 0) break;
            if (key.isVirtual()) {
                int virtualKeys = playerRecord.getVirtualKeys(key.getIdentifier());
                int usedKeys = Math.min(virtualKeys, missingKeys);
                missingKeys = Math.max(0, missingKeys - usedKeys);
                keySlots.put(-keyIndex, new Pair<>(key, usedKeys));
                continue;
            }
            // With a main-hand requirement, only the held slot is considered for physical keys;
            // armor, off hand and storage are ignored.
            if (requireKeyInMainHand) {
                ItemStack playerKey = player.getItemInHand();
                int playerKeySlot = player.getInventory().getHeldItemSlot();
                String keyId = KeyFacade.extractKey(playerKey);
                if(keyId != null && keyId.equals(key.getIdentifier())) {
                    missingKeys = Math.max(0, missingKeys);
                    if (missingKeys - playerKey.getAmount() >= 0) {
                        keySlots.put(playerKeySlot, new Pair<>(key, playerKey.getAmount()));
                    } else {
                        keySlots.put(playerKeySlot, new Pair<>(key, missingKeys));
                    }
                    missingKeys = Math.max(0, missingKeys - playerKey.getAmount());
                }
            } else {
                // Without a main-hand requirement, the search order is armor, then the off hand,
                // then storage. The slot numbers 36 to 39 and 40 match the PlayerInventory indexes
                // used by getItem during removal.
                ItemStack[] armor = player.getInventory().getArmorContents();
                for (int armorIndex = 0; armorIndex < armor.length && missingKeys > 0; armorIndex++) {
                    ItemStack piece = armor[armorIndex];
                    if (piece == null || piece.getItemMeta() == null) continue;
                    String crateKey = KeyFacade.extractKey(piece);
                    if(crateKey != null && crateKey.equals(key.getIdentifier())) {
                        int slot = 36 + armorIndex;
                        if (missingKeys - piece.getAmount() >= 0) {
                            keySlots.put(slot, new Pair<>(key, piece.getAmount()));
                        } else {
                            keySlots.put(slot, new Pair<>(key, missingKeys));
                        }
                        missingKeys = Math.max(0, missingKeys - piece.getAmount());
                    }
                }

                if (missingKeys > 0) {
                    ItemStack offhand = Utilities.getNMSFactory().wrapPlayer(player).getItemInOffHand();
                    if (offhand != null && offhand.getItemMeta() != null) {
                        String crateKey = KeyFacade.extractKey(offhand);
                        if(crateKey != null && crateKey.equals(key.getIdentifier())) {
                            if (missingKeys - offhand.getAmount() >= 0) {
                                keySlots.put(40, new Pair<>(key, offhand.getAmount()));
                            } else {
                                keySlots.put(40, new Pair<>(key, missingKeys));
                            }
                            missingKeys = Math.max(0, missingKeys - offhand.getAmount());
                        }
                    }
                }
                // The index starts at -1 and is incremented before any skip, so storageSlot always
                // equals the array position, including for empty slots.
                int storageSlot = -1;
                for (ItemStack content : player.getInventory().getStorageContents()) {
                    storageSlot++;
                    if(content == null || content.getItemMeta() == null) continue;
                    if(missingKeys == 0) break;
                    String crateKey = KeyFacade.extractKey(content);
                    if(crateKey != null && crateKey.equals(key.getIdentifier())) {
                        missingKeys = Math.max(0, missingKeys);
                        if (missingKeys - content.getAmount() >= 0) {
                            keySlots.put(storageSlot, new Pair<>(key, content.getAmount()));
                        } else {
                            keySlots.put(storageSlot, new Pair<>(key, missingKeys));
                        }
                        missingKeys = Math.max(0, missingKeys - content.getAmount());
                    }
                }
            }
        }
        return missingKeys;
    }

    /**
     * Gets all available rewards for a player
     * @param player the player to check
     * @return the available rewards list
     */
    public List<? extends BaseReward> getAvailableRewards(Player player) {
        PlayerData playerData = getPlugin().getPlayersManager().getCachedDataNow(player);

        List<BaseReward> availableRewards = new ArrayList<>();

        for (CustomReward reward : type.getAvailableRewards()) {
            if(!reward.isValid()) continue;
            if(type.getRewardsMode() == RewardsMode.RANDOM && reward.getWeight() <= 0) continue;
            // A win limit of exactly 0 removes the reward outright. A negative limit means
            // unlimited, as the canWin check below shows.
            if (reward.getWinLimits() == 0 || reward.getGlobalWinLimit() == 0) continue;
            
            long now = System.currentTimeMillis();
            // A cooldown counts as passed when the time since the stored timestamp reaches the
            // cooldown in seconds times 1000, or when no cooldown is set.
            boolean winLimitCooldownPassed = reward.getWinLimitCooldown() <= 0 || now - playerData.getRewardCooldown(reward.getIdentifier()) >= reward.getWinLimitCooldown() * 1000L;
            boolean globalWinLimitCooldownPassed = reward.getGlobalWinLimitCooldown() <= 0 || now - Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(type.getIdentifier(), reward.getIdentifier()) >= reward.getGlobalWinLimitCooldown() * 1000L;
            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
            int globalWinCount = Crates.getGlobalRewardStatsTracker().getWinAmount(type.getIdentifier(), reward.getIdentifier());

            // Reset win amount if cooldown has passed
            if (reward.getWinLimitCooldown() > 0 && winLimitCooldownPassed && reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) {
                playerData.resetRewardWinAmount(reward.getIdentifier());
                winAmount = 0;
            }
            if (reward.getGlobalWinLimitCooldown() > 0 && globalWinLimitCooldownPassed && reward.getGlobalWinLimit() > 0 && globalWinCount >= reward.getGlobalWinLimit()) {
                Crates.getGlobalRewardStatsTracker().resetWinAmount(type.getIdentifier(), reward.getIdentifier());
                globalWinCount = 0;
            }

            // Check win limits
            boolean canWin = (reward.getWinLimits() < 0 || winAmount < reward.getWinLimits()) &&
                (reward.getGlobalWinLimit() < 0 || globalWinCount < reward.getGlobalWinLimit()) &&
                winLimitCooldownPassed &&
                globalWinLimitCooldownPassed;
            boolean isRestricted = reward.isRestricted(player);
            
            if (canWin && !isRestricted) {
                availableRewards.add(RewardFacade.wrap(reward));
            }
            // Use alternative reward if relevant
            else if (reward.getAlternative().isEnabled()) {
                CustomAlternativeReward alternative = reward.getAlternative();
                availableRewards.add(new WrappedReward(
                    reward.getIdentifier() + "_alternative", 
                    alternative.getItem(), 
                    alternative.isVirtual() ? new ArrayList<>() : Lists.newArrayList(alternative.getItem()), 
                    alternative.getWinCommands(), 
                    reward.getWeight(), 
                    alternative.isBroadcast(),
                    alternative.isSharePlayersOnline(),
                    alternative.isAllowWinMessage(), 
                    reward.getRewardMessageType(), 
                    true
                ));
            }
        }

        return availableRewards;
    }

    @SuppressWarnings("deprecation")
	public Block getBlock() {
        return location.getBlock();
    }

    /**
     * Only vanilla-block crates with a real, non-air block type in a loaded world are restored.
     */
    public void restoreBlockIfMissing() {
        if (!type.getEngineType().equals(EngineType.VANILLA_BLOCK))
            return;

        Material expected = type.getBlockType().getBukkitMaterial();

        World world = location.getWorld();
        if (expected == null || expected.isAir() || world == null)
            return;

        // Shifting by 4 gives chunk coordinates, so block x 33 is chunk 2 and block x -1 is chunk
        // -1.
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;

        // The check runs one tick later on the location's region. It gives up if the chunk is no
        // longer loaded, and it rebuilds only while the manager still maps that block to this
        // crate and the block is air.
        Crates.getScheduler().runSync(location.clone(), () -> {
            if (!world.isChunkLoaded(chunkX, chunkZ)) return;
            Block block = location.getBlock();
            if(manager.getCrateByBlock(block) == this && block.getType().isAir()) {
                displayComponent.create(true);
                Crates.getLogger().info("The block of crate \"" + type.getIdentifier() + "\" at " + world.getName() + " " + getBlockX() + ", " + getBlockY() + ", " + getBlockZ() + " was missing, so it was put back.");
            }
        }, 1L);
    }

    @Deprecated
    public PhoenixCrates getPlugin() {
        return manager.getPlugin();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * A null value removes the key, and a null key throws NullPointerException with the message
     * "key".
     */
    public void setMetadata(String key, Object value) {
        String checkedKey = Objects.requireNonNull(key, "key");
        if (value == null) {
            metadata.remove(checkedKey);
            return;
        }
        metadata.put(checkedKey, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(Objects.requireNonNull(key, "key"));
    }

    /**
     * Returns null, instead of throwing, when the key is absent or the stored value is not an
     * instance of the requested class.
     */
    public <T> T getMetadataOrNull(String key, Class<T> type) {
        Object value = metadata.get(Objects.requireNonNull(key, "key"));
        if (value == null || !type.isInstance(value)) {
            return null;
        }
        return type.cast(value);
    }

    /**
     * Changing the direction updates the yaw and refreshes the display; the hologram position is
     * not recomputed.
     */
    public void setFacingDirection(FacingDirection face) {
        this.facingDirection = face;
        this.location.setYaw((float) face.getDirection());
        this.displayComponent.update();
    }

    public int getBlockX() {
        return location.getBlockX();
    }

    public int getBlockY() {
        return location.getBlockY();
    }

    public int getBlockZ() {
        return location.getBlockZ();
    }

    public void showHologram(Player player) {
        if(hologram == null)
            return;
        hologram.show(player);
    }

    public void hideHologram(Player player) {
        if(hologram == null)
            return;
        hologram.hide(player);
    }

    public Location getHologramLocation() {
        // The hologram is centered on the block and rises by the display height, 0.3, the
        // configured offset, and 0.75 more with a preview item. For example, a height of 1.0,
        // offset 0 and a preview item give y + 2.05.
        return location.clone().add(0.5, displayComponent.getDisplayHeight() + 0.3 + type.getHologramProperties().getOffset() + (type.isPreviewItemEnabled() ? 0.75 : 0), 0.5);
    }

    /**
     * Each call builds a new animation with one effect per configured idle effect and replaces the
     * previous one. The constructor calls it before previewItem is assigned.
     */
    private void loadStandByAnimations() throws Exception {
        idleAnimation = new IdleCrateAnimation(this);
        for(IdleEffect effect : type.getIdleEffects())
            idleAnimation.addEffect(IdleEffectAnimation.createEffect(idleAnimation, effect));
    }
}
