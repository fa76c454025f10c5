/*
 * Represents one crate placed at a world location and runs its lifecycle. load builds the display
 * component, hitbox, hologram, preview item and cooldown display on the location's thread, then
 * subscribes the crate to the manager's tick loop; unload tears these down. Each tick prunes
 * finished or orphaned per-player opening sessions, keeps the idle animation away from players who
 * are opening, and refreshes the hologram and the nearby-player list on configured intervals.
 * openCrate runs its checks, gathers keys through collectKeySlots, pays any money cost, starts the
 * cooldown, consumes keys, fires events and registers a new session both here and in the manager.
 * Session state is kept in the per-crate currentSessions map and the static OPENING_SESSIONS
 * registry, and most world-touching work goes through runOnCrateRegion.
 */
package com.norsavo.phoenixcrates.managers.crates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.events.CrateCooldownStartEvent;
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
import com.norsavo.phoenixcrates.managers.crates.cooldown.CrateCooldownDisplay;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.hologram.CrateHologram;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.tasks.TaskSubscriber;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * 游戏世界中放置的宝箱实例，支持多人同时开启。
 * 管理显示组件、全息图、动画以及单个开启会话的卸载。
 */
@Getter
public class Crate implements CrateInstance, TaskSubscriber {

    // 按玩家记录的开启会话
    public final static ListMap<UUID, CrateOpeningSession> OPENING_SESSIONS = new ListMap<>();

    private final CratesManager manager;
    private final CrateType type;
    protected final Location location;

    /**
     * Resolved from the placed block when UNKNOWN during loadDisplay; its direction also sets the
     * location's yaw.
     */
    protected FacingDirection facingDirection;

    /**
     * Built by the crate type's engine in the constructor and rebuilt on reload; ticked every tick
     * and destroyed on unload.
     */
    protected EngineDisplayComponent displayComponent;
    private CrateHitbox hitbox;
    private CrateHologram hologram;
    private final PreviewItem previewItem;
    private IdleCrateAnimation idleAnimation;
    /**
     * Created in load and set back to null in unload, which is why readers copy it to a local
     * before use.
     */
    private CrateCooldownDisplay cooldownDisplay;
    /**
     * Players within the render radius, rebuilt by refreshNearbyPlayers; the list itself is the
     * lock for that rebuild and for getNearbyPlayers.
     */
    private final List<Player> nearbyPlayers = new ArrayList<>();
    /**
     * At most one opening session per player UUID; a concurrent map because sessions are added in
     * openCrate and pruned or removed from tick and region tasks.
     */
    private final Map<UUID, CrateOpeningSession> currentSessions = new ConcurrentHashMap<>();
    /** 私有扩展点，供插件存储自己的数据 */
    private final Map<String, Object> metadata = new HashMap<>();

    private boolean loaded;
    /**
     * Incremented on each nearby-player refresh; volatile so a read from another thread sees the
     * latest count.
     */
    private volatile int nearbyVersion;

    /**
     * Tick counter, compared modulo the hologram refresh rate and the nearby refresh interval to
     * space those refreshes out.
     */
    protected int delta;

    public Crate(CratesManager manager, CrateType type, Location location, FacingDirection facingDirection) throws Exception {
        this.manager = manager;
        this.type = type;
        // Copies only world and coordinates, dropping the caller's yaw and pitch, so later setYaw
        // calls never change the caller's Location and the yaw comes only from facingDirection.
        this.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
        this.facingDirection = facingDirection;

        // The display component and hitbox exist from construction on, but nothing is spawned
        // until load calls loadDisplay.
        this.displayComponent = type.getEngineType().createDisplayComponent(this);
        this.hitbox = new CrateHitbox(this);

        // Can throw while building idle effects, which is why the constructor declares Exception.
        loadStandByAnimations();

        previewItem = new PreviewItem(this);
    }

    private void refreshNearbyPlayers() {
        synchronized (nearbyPlayers) {
            nearbyPlayers.clear();
            // The radius is floored at 1 and compared squared to skip a square root per player; a
            // configured radius of 8 gives a limit of 64.
            double radius = Math.max(1, Crates.getConfiguration().getCratesRenderRadius());
            double radiusSquared = radius * radius;
            // One scratch Location is filled by getLocation for every player instead of allocating
            // a new one each time.
            Location shared = new Location(null, 0, 0, 0);
            // Only players of the crate's own world are checked, so distanceSquared always
            // compares locations in the same world.
            for (Player player : location.getWorld().getPlayers()) {
                if (player.getLocation(shared).distanceSquared(location) <= radiusSquared) nearbyPlayers.add(player);
            }
            nearbyVersion++;
        }
    }

    /** Returns the players that were within the render radius at the last refresh. */
    public List<Player> getNearbyPlayers() {
        // Returns the live list, not a copy; the lock only orders this read against a refresh in
        // progress.
        synchronized (nearbyPlayers) {
            return nearbyPlayers;
        }
    }

    public void load(boolean placeBlock){
        // Runs on the thread that owns the crate location; the crate is subscribed to ticking only
        // after its display and cooldown display exist.
        BukkitUtil.runSync(PhoenixCrates.getLegacyInstance(), location, () -> {
            // placeBlock is passed as updateArmorStand, so it also decides whether nearby players
            // are refreshed before the component is created.
            loadDisplay(placeBlock, true, true);
            cooldownDisplay = CrateCooldownDisplay.createFor(this);
            manager.subscribeTask(this);
        });
    }

    protected void loadDisplay(boolean updateArmorStand, boolean createHologram, boolean createPreviewItem) {
        // Refreshed before the display component and hitbox are created.
        if(updateArmorStand) refreshNearbyPlayers();
        // An UNKNOWN direction is read once from the placed block's facing and stored, so later
        // loads skip this lookup.
        if(facingDirection == FacingDirection.UNKNOWN) {
            BlockFace bukkitFace = Utilities.getNMSFactory().getBlockFace(location.getBlock());
            facingDirection = FacingDirection.valueOf(FacingDirection.fromBukkit(bukkitFace).name());
        }
        location.setYaw((float) facingDirection.getDirection());
        if(createHologram) {
            // An earlier hologram is despawned before being replaced so a reload does not leave a
            // second one spawned.
            if(hologram != null) hologram.despawn();
            hologram = type.getHologramProperties().createHologram(this);
            hologram.moveTo(getHologramLocation());
        }
        displayComponent.create(updateArmorStand);
        hitbox.create();
        // The preview item loads only when the caller asks for it and the crate type enables it.
        if(createPreviewItem && type.isPreviewItemEnabled()) previewItem.load();
    }

    @Override
    public boolean isFinished() {
        // Always false: the crate stays in the manager's tick loop until unload calls
        // unsubscribeTask.
        return false;
    }

    @Override
    public void tick() {
        // Finished sessions are dropped first so they do not count as active below.
        if(!currentSessions.isEmpty()) currentSessions.entrySet().removeIf(e -> e.getValue().isFinished());
        // Post-increment: with a refresh rate of 20 the hologram refreshes when delta reads 0, 20,
        // 40 before incrementing, while the nearby check below sees the incremented value.
        if((delta++) % Crates.getConfiguration().getHologramRefreshRate() == 0 && hologram != null) hologram.refresh();
        if(currentSessions.isEmpty()) {
            // With no sessions the ignored list is cleared, only when non-empty, so the idle
            // animation plays for everyone again.
            if(!idleAnimation.getIgnoredPlayers().isEmpty()) idleAnimation.setIgnoredPlayers(Collections.emptyList());
        } else {
            List<UUID> uuids = Lists.newArrayList();
            List<Player> players = Lists.newArrayList();
            for (Map.Entry<UUID, CrateOpeningSession> entry : currentSessions.entrySet()) {
                CrateOpeningSession session = entry.getValue();
                // Sessions marked unloaded or whose player went offline are collected here and
                // unloaded after the loop rather than inside it.
                if(session.isUnloaded() || !session.getPlayer().isOnline()) {
                    uuids.add(entry.getKey());
                } else players.add(session.getPlayer());
            }
            // Forced unload; unloadSession(UUID) removes the entry from currentSessions before
            // unloading.
            for (UUID uuid : uuids) unloadSession(uuid, true);
            // Players still opening are excluded from the idle animation.
            idleAnimation.setIgnoredPlayers(players);
        }
        // With simultaneous openings the idle animation keeps running beside sessions; otherwise
        // it pauses while any session is active.
        if(type.isSimultaneousOpeningsEnabled() || currentSessions.isEmpty()) idleAnimation.tick();
        if(delta % Crates.getConfiguration().getNearbyRefreshInterval() == 0) refreshNearbyPlayers();
        displayComponent.tick();
        if(cooldownDisplay != null) cooldownDisplay.tick();
        previewItem.tick();
    }

    /**
     * Returns {@code true} while at least one player session is active on this crate.
     */
    public boolean hasActiveSession() {
        return !currentSessions.isEmpty();
    }

    /**
     * Unloads the live opening of one player without touching other live player sessions.
     *
     * @param uuid The unique identifier of the player session to unload.
     * @param emergency whether the session unload is forced.
     */
    public void unloadSession(UUID uuid, boolean emergency) {
        // Removed before unloading so tick and openCrate stop seeing the session at once; an
        // unknown UUID is a no-op.
        CrateOpeningSession session = currentSessions.remove(uuid);
        if(session == null) return;
        unloadSession(session, emergency);
    }

    /**
     * Unloads a single {@link CrateOpeningSession} on the crate's region so that other players
     * with sessions on the same crate can continue their animations, then drops it from the
     * opening session registries.
     *
     * @param session The session to unload
     * @param emergency whether the session unload is forced
     */
    public void unloadSession(CrateOpeningSession session, boolean emergency) {
        if(session == null) return;
        // The session unload itself happens on the crate's region thread.
        runOnCrateRegion(() -> {
            try {
                session.unload(emergency);
            } finally {
                // Runs even when session.unload throws, so a failing session is still dropped from
                // both registries.
                UUID uuid = session.getContext().getPlayerId();
                // Removes only this exact session for the player from the shared registry.
                OPENING_SESSIONS.remove(uuid, session);
                // A newer session of the same player may have replaced this one; leave that entry in place.
                if(currentSessions.get(uuid) == session) currentSessions.remove(uuid);
            }
        });
    }

    /**
     * Runs the task on the thread that owns the crate location, or right away when the
     * current thread already owns it or the plugin is disabled.
     */
    public void runOnCrateRegion(Runnable runnable) {
        ServerScheduler scheduler = Crates.getScheduler();
        // Scheduled only when the plugin is enabled and another thread owns the location;
        // otherwise the runnable runs inline on the calling thread.
        if(getPlugin().isEnabled() && !scheduler.isOwnedByCurrentThread(location)) {
            scheduler.runSync(location, runnable);
            return;
        }
        runnable.run();
    }

    public void unload(boolean emergency){
        runOnCrateRegion(() -> {
            // Unsubscribed first so tick stops being called once teardown starts.
            manager.unsubscribeTask(this);
            if(cooldownDisplay != null) {
                cooldownDisplay.close();
                cooldownDisplay = null;
            }
            // Iterates a copy because each unloadSession can remove entries from currentSessions.
            for (CrateOpeningSession crateOpeningSession : new ArrayList<>(currentSessions.values())) {
                unloadSession(crateOpeningSession, true);
            }
            // Cleared as well, since the removal inside unloadSession only happens when the stored
            // session is the same instance.
            currentSessions.clear();
            // emergency is passed only to the display component; open sessions are always unloaded
            // as forced.
            displayComponent.destroy(emergency);
            hitbox.destroy();
            if(hologram != null) hologram.despawn();
            previewItem.unload();
        });
    }

    public void respawnHologram() {
        runOnCrateRegion(() -> {
            if(hologram != null) hologram.despawn();
            // Recreated from the type's current hologram properties and placed using the current
            // display height.
            hologram = type.getHologramProperties().createHologram(this);
            hologram.moveTo(getHologramLocation());
        });
    }

    public void reload() {
        runOnCrateRegion(() -> {
            try {
                // Tears everything down, including sessions, before the new component is built
                // from the type's current engine.
                unload(false);
                this.displayComponent = type.getEngineType().createDisplayComponent(this);
                hologram = type.getHologramProperties().createHologram(this);
                hologram.moveTo(getHologramLocation());
                // load(false) skips the nearby refresh and passes false as the update flag, hands
                // its work to BukkitUtil.runSync, and creates a hologram again inside loadDisplay.
                load(false);
                // The idle animation is replaced with one built from the type's current idle
                // effects.
                loadStandByAnimations();
            } catch (Exception ex) {
                // Any failure, including one from loadStandByAnimations, is logged instead of
                // propagating out of the scheduled task.
                Crates.getLogger().error("Error reloading crate", ex);
            }
        });
    }

    @Override
    public void openCrate(OpeningContext data) throws CrateOpeningException {
        Player player = data.getPlayer();
        // Safe mode and a manager-wide opening pause are checked before anything else, so no state
        // is touched.
        if(getPlugin().isSafeMode()) throw new CrateOpeningException(Translations.t("safe-mode.open-locked")[0], false);
        if(manager.isOpeningPaused()) throw new CrateOpeningException(Translations.t("crate.reload-in-progress")[0], false);
        // With simultaneous openings only this player's own session matters: a claimed one is
        // force-unloaded and opening continues; otherwise, without quick-open the call returns
        // silently, a non-sneaking player is told quick-open exists, and a sneaking player's
        // session is force-unloaded so they can open again.
        if(type.isSimultaneousOpeningsEnabled()){
            CrateOpeningSession session = currentSessions.get(player.getUniqueId());
            if(session != null){
                if(session.isClaimed()) unloadSession(session, true);
                else if(!Crates.getConfiguration().isCratesQuickOpen()) return;
                else if(!player.isSneaking()) throw new CrateOpeningException(Translations.t("crate.quick-open-available")[0], false);
                else unloadSession(session, true);
            }
        } else if(!currentSessions.isEmpty()){
            // Without simultaneous openings any live session blocks others, while the player who
            // owns it just gets a silent return.
            if(currentSessions.containsKey(player.getUniqueId())) return;
            throw new CrateOpeningException(Translations.t("crate.already-opening")[0]);
        }
        if(type.isPermissionRequired() && !player.hasPermission(type.getPermission())) throw new CrateOpeningException(Translations.t("crate.no-permission", "%permission%", type.getPermission())[0]);
        // Reward checks go from broad to specific: any registered, not all broken, any available,
        // then, once player data is known, any winnable for this player.
        if(getType().getRegisteredRewards().isEmpty()) throw new CrateOpeningException(Translations.t("crate.no-rewards")[0]);
        if(RewardHealth.isEveryRewardBroken(getType())) throw new CrateOpeningException(Translations.t("crate.rewards-broken")[0], false);
        if(getType().getAvailableRewards().isEmpty()) throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        PlayerData playerData = Crates.getPlayersManager().getPlayerIfCached(player, true);
        // The player's data must already be cached; virtual keys, cooldowns and stats below depend
        // on it.
        if(playerData == null) throw new CrateOpeningException(Translations.t("crate.data-not-available")[0]);

        if(getAvailableRewards(player).isEmpty()) throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        // For a random context the key count comes from the type's per-opening key rule; other
        // contexts use the requested count as is.
        int requiredKeys = keysToConsume(data);
        // Main-hand-only key matching applies only to a random context that asks for it.
        boolean requireOnHand = data instanceof OpeningContext.RandomOpeningContext roc && roc.isRequireKeyInMainHand();
        // Filled by collectKeySlots: inventory slot, negative for virtual keys, mapped to the key
        // and how many to take from that slot.
        Map<Integer, Pair<Key, Integer>> keysSlots = new HashMap<>();

        boolean keyOrCost = isKeyOrCost();
        // May be switched off below when key-or-cost mode falls back to the money cost.
        boolean keyRequirement = type.isKeyRequired();
        if(type.isKeyRequired()) {
            List<Key> crateKeys = KeyFacade.getCrateKeys(type);
            if(crateKeys.isEmpty()) throw new CrateOpeningException(Translations.t("crate.no-linked-key")[0]);
            // amount is how many keys are still missing after the search; 0 means every required
            // key was found.
            int amount = collectKeySlots(player, playerData, crateKeys, requiredKeys, requireOnHand, keysSlots);
            // Trace: requiredKeys 2 with one key found gives amount 1; in key-or-cost mode the
            // found slots are discarded and the money cost below is charged instead of consuming
            // keys.
            if(amount > 0 && keyOrCost) {
                // Currency "key or cost" mode: missing keys silently fall back to the money cost
                keyRequirement = false;
                keysSlots.clear();
            } else if(amount > 0 && type.getKeysPerOpening() > 1)
                throw new CrateOpeningException(Translations.t("crate.no-keys-amount", "%amount%", requiredKeys)[0]);
            else if(amount == requiredKeys) {
                // Reached when amount still equals requiredKeys, meaning no matching key was
                // found; the message lists every linked key's name.
                String allKeysName = crateKeys.stream()
                        .map(key -> key.getFormattedDisplayName(player))
                        .collect(Collectors.joining(", "));
                throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", allKeysName)[0]);
            } else if(amount > 0) {
                // Some but not all keys were found on a type that does not use more than one key
                // per opening.
                throw new CrateOpeningException(Translations.t("crate.no-keys")[0]);
            }
        }

        // Only checks the crate cooldown here; it is started after the cost below has been paid.
        long cooldownLeft = playerData.getCrateCooldownRemaining(type, System.currentTimeMillis());
        // The cooldown is only checked here, before any money or keys are taken, so a rejected
        // player loses nothing.
        if(cooldownLeft > 0L) throw new CrateOpeningException(Translations.t("crate.cooldown-wait", "%cooldown%", Translations.formatTime(PlayerData.cooldownSecondsLeft(cooldownLeft)))[0]);

        CostEngineType engineType = type.getOpenCostEngine();
        String currency = type.getOpenCostCurrency();
        double paidCost = 0.0D; // Amount actually withdrawn
        // Charged when the type has a money cost and either key-or-cost mode is off or keys were
        // missing; in key-or-cost mode with all keys present nothing is paid.
        if(type.getOpenMoneyCost() > 0 && (!keyOrCost || !keyRequirement)) {
            // Multiplied by the number of openings only when no key is required: a random context
            // for 3 openings at cost 100 charges 300, while with keys required it charges 100.
            double cost = type.getOpenMoneyCost() * (keyRequirement ? 1 : getPaidOpenings(data));
            // Edition, installed engine and balance are checked in that order, all before anything
            // is withdrawn.
            if(engineType.isPremium() && Crates.getPlugin().getEdition() == Edition.LITE)
                throw new CrateOpeningException(Translations.t("plans.unlock-premium")[0], false);
            if(!engineType.isInstalled())
                throw new CrateOpeningException(Translations.t("crate.cost-engine-not-installed")[0], false);
            if(!engineType.hasEnough(player, cost, currency))
                throw new CrateOpeningException(Translations.t("crate.no-money-" + engineType.name().toLowerCase(), "%money%", engineType.format(cost, currency))[0], false);
            int totalKeys = keyRequirement ? 1 : getPaidOpenings(data);
            // The withdrawal runs inside a labelled transaction whose label names the crate,
            // adding the count when more than one opening is paid.
            Crates.labelledTransaction("crate-open", () -> totalKeys > 1
                    ? Translations.t("currencies-detail.crate-count", "%crate%", type.getPlainDisplayName(), "%count%", totalKeys)[0]
                    : Translations.t("currencies-detail.crate", "%crate%", type.getPlainDisplayName())[0], () -> {
                engineType.withdraw(player, cost, currency);
            });
            // Kept so the amount actually withdrawn can be recorded on the session.
            paidCost = cost;
            Translations.send(player, Translations.t("crate.money-used-" + engineType.name().toLowerCase(),
                    "%money_consumed%", engineType.format(cost, currency))[0]);
        }

        // Every check passed and the cost is paid: start the cooldown now.
        boolean startedCooldown = type.getOpenCooldownSeconds() > 0;
        // Stamped with the current time only after every check and the payment succeeded.
        if(startedCooldown) playerData.addCrateCooldown(type.getIdentifier(), System.currentTimeMillis());

        List<org.bukkit.inventory.ItemStack> consumedKeys = new ArrayList<>();
        // Keys are removed only while they are still the requirement, that is, when the money cost
        // has not replaced them.
        if(keyRequirement) {
            Map<Key, Integer> amounts = new HashMap<>();
            if(!keysSlots.isEmpty()) {
                for (Map.Entry<Integer, Pair<Key, Integer>> keySlot : keysSlots.entrySet()) {
                    Key key = keySlot.getValue().first;
                    int amount = keySlot.getValue().second;
                    // Totals per key across all slots, stored on the context as the keys consumed.
                    amounts.put(key, amounts.getOrDefault(key, 0) + amount);
                    // Virtual keys lower the stored count, never below zero, so negative slot
                    // numbers are never read from the inventory.
                    if(key.isVirtual()) {
                        playerData.setVirtualKeys(key.getIdentifier(), Math.max(0, playerData.getVirtualKeys(key.getIdentifier()) - amount));
                        continue;
                    }
                    org.bukkit.inventory.ItemStack item = player.getInventory().getItem(keySlot.getKey());
                    // A clone sized to the amount taken is recorded for the open event before the
                    // stack is reduced.
                    org.bukkit.inventory.ItemStack consumed = item.clone();
                    consumed.setAmount(Math.min(amount, item.getAmount()));
                    consumedKeys.add(consumed);
                    // An emptied stack is replaced with air, otherwise it shrinks in place; trace:
                    // 5 keys in slot 4 with 1 taken leaves 4 and records a consumed stack of 1.
                    if(item.getAmount() - amount <= 0) player.getInventory().setItem(keySlot.getKey(), new org.bukkit.inventory.ItemStack(Material.AIR));
                    else item.setAmount(item.getAmount() - amount);
                }
            }
            data.setKeysAmount(amounts);
        } else data.setKeysAmount(new HashMap<>());
        CrateOpenEvent openEvent = new CrateOpenEvent(this, player, consumedKeys);
        // Fired after keys and money are already taken; reward holds gathered by listeners are
        // read back into the session below.
        Bukkit.getPluginManager().callEvent(openEvent);
        // A cooldown was started: announce it together with its expiry
        if(startedCooldown) Bukkit.getPluginManager().callEvent(new CrateCooldownStartEvent(this, player, playerData.getCrateCooldownExpiry(type)));
        // The dashboard is told about the opening with the final per-key amounts.
        CratesDashboard.opened(type, player, data, data.getKeysAmount());
        CrateOpeningSession session = new CrateOpeningSession(this, data);
        // Records the withdrawn cost on the session
        session.setPaidCost(paidCost, engineType, currency);
        // Reward holds requested by the open event listeners
        session.setRewardHolds(openEvent.getRewardHolds());
        // The session is loaded before it is registered, first here and then in the manager.
        session.load();
        currentSessions.put(player.getUniqueId(), session);
        manager.registerOpeningSession(session);
        // Stats count the requested openings, not the keys consumed.
        playerData.incrementOpenedCratesAmount(type.getIdentifier(), data.getRequiredKeys());
        // Saves the player's data after the inventory change.
        player.saveData();
    }

    /**
     * Starts a test opening: no key consumed, no money paid, no cooldown, no
     * {@link CrateOpenEvent} fired.
     */
    public void testOpen(Player player) throws CrateOpeningException {
        if(getPlugin().isSafeMode()) throw new CrateOpeningException(Translations.t("safe-mode.open-locked")[0], false);
        if(manager.isOpeningPaused()) throw new CrateOpeningException(Translations.t("crate.reload-in-progress")[0], false);
        // Unlike openCrate, an existing session of the same player is always rejected, even with
        // simultaneous openings.
        if(currentSessions.containsKey(player.getUniqueId()))
            throw new CrateOpeningException(Translations.t("test-open.already-opening")[0], false);

        if(!type.isSimultaneousOpeningsEnabled() && !currentSessions.isEmpty())
            throw new CrateOpeningException(Translations.t("crate.already-opening")[0], false);
        if(Crates.getPlayersManager().getPlayerIfCached(player, true) == null)
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0], false);
        // Uses the type's available rewards without the per-player winnable filter that openCrate
        // applies.
        List<CustomReward> available = type.getAvailableRewards();
        if(available.isEmpty()) throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0], false);

        OpeningContext context;
        if(type.getRewardsMode() == RewardsMode.SELECTIVE) {
            // Selective crates target a uniformly random available reward; random crates run a
            // single opening without main-hand keys.
            CustomReward target = available.get(new Random().nextInt(available.size()));
            context = OpeningContext.selective(player, target);
        } else {
            context = OpeningContext.random(player, false, 1);
        }
        // An empty key map records that nothing was consumed.
        context.setKeysAmount(new HashMap<>());

        CrateOpeningSession session = new CrateOpeningSession(this, context);
        // Flagged as a test run before load; no cost, cooldown, event, dashboard call or stats
        // update follows.
        session.setTestRun(true);
        com.norsavo.phoenixcrates.internal.Translations.send(player,
                com.norsavo.phoenixcrates.internal.Translations.t("test-open.started",
                        "%crate%", type.getFormattedDisplayName(player)));
        session.load();
        currentSessions.put(player.getUniqueId(), session);
        manager.registerOpeningSession(session);
    }

    public int keysToConsume(OpeningContext data) {
        // Example: a random context for 3 openings asks the type how many keys 3 openings take,
        // while a selective context with 2 just needs 2.
        return data instanceof OpeningContext.RandomOpeningContext ? type.getKeysForOpenings(data.getRequiredKeys()) : data.getRequiredKeys();
    }

    private static int getPaidOpenings(OpeningContext data) {
        // Random contexts pay per opening, at least one; every other context pays for one.
        return data instanceof OpeningContext.RandomOpeningContext ? Math.max(1, data.getRequiredKeys()) : 1;
    }

    /**
     * @return {@code true} when this crate is in the currency "key or cost" mode:
     *         a required key can be skipped by paying the configured money cost
     */
    public boolean isKeyOrCost() {
        // All four must hold: keys can skip the cost, a key is required, a positive money cost
        // exists, and the edition is not LITE.
        return type.isKeySkipsCost() && type.isKeyRequired() && type.getOpenMoneyCost() > 0
                && Crates.getPlugin().getEdition() != Edition.LITE;
    }

    /**
     * @return {@code true} when the player holds all the keys required by this crate,
     *         so that the money cost could be skipped in "key or cost" mode
     */
    public boolean hasKeysToSkipCost(Player player, int requiredKeys, boolean requireInHand) {
        if(!isKeyOrCost()) return false;
        PlayerData playerData = Crates.getPlayersManager().getPlayerIfCached(player, true);
        List<Key> keys = KeyFacade.getCrateKeys(type);
        if(playerData == null || keys.isEmpty()) return false;
        // The key count follows the type's rewards mode here, whereas keysToConsume looks at the
        // context's class.
        int keysToConsume = type.getRewardsMode() == RewardsMode.RANDOM
                ? type.getKeysForOpenings(requiredKeys) : requiredKeys;
        // A throwaway map is passed so the search records nothing; zero keys left missing means
        // every key is present.
        return collectKeySlots(player, playerData, keys, keysToConsume, requireInHand, new HashMap<>()) == 0;
    }

    /**
     * Searches keys in list order, each draining the same remaining count, and records
     * slot-to-(key, amount) entries, returning the count still missing. Trace for 3 required: 2
     * virtual keys of the first key leave 1 and record slot -1 with 2; a stack of 5 of the second
     * key in storage slot 4 records 1 and leaves 0.
     */
    private int collectKeySlots(Player player, PlayerData playerData, List<Key> keys, int keysToConsume, boolean requireInHand, Map<Integer, Pair<Key, Integer>> keysSlots) {
        int amount = keysToConsume;
        // One-based key position; virtual keys are recorded under its negative, so each key gets
        // its own slot and none collides with an inventory slot, which is never negative.
        int x = 0;
        for (Key key : keys) {
            x++;
            // Stops once the requirement is met; x has already advanced by then.
            if(amount == 0) break;
            if(key.isVirtual()) {
                int keysAmount = playerData.getVirtualKeys(key.getIdentifier());
                int lessAmount = Math.min(keysAmount, amount);
                amount = Math.max(0, amount - lessAmount);
                // Recorded even when the player holds none of this key, with an amount of zero.
                keysSlots.put(-x, new Pair<>(key, lessAmount));
                continue;
            }
            // Main-hand mode looks only at the held item, so physical keys elsewhere do not count.
            if(requireInHand) {
                org.bukkit.inventory.ItemStack itemInHand = player.getItemInHand();
                int heldItemSlot = player.getInventory().getHeldItemSlot();
                String keyKey = KeyFacade.extractKey(itemInHand);
                if(keyKey != null && keyKey.equals(key.getIdentifier())) {
                    amount = Math.max(0, amount);
                    // Takes the whole stack when it does not exceed what is missing, otherwise
                    // only the missing count; every slot below follows the same rule.
                    if(amount - itemInHand.getAmount() >= 0) keysSlots.put(heldItemSlot, new Pair<>(key, itemInHand.getAmount()));
                    else keysSlots.put(heldItemSlot, new Pair<>(key, amount));
                    amount = Math.max(0, amount - itemInHand.getAmount());
                }
            } else {

                org.bukkit.inventory.ItemStack[] armorContents = player.getInventory().getArmorContents();
                for (int i = 0; i < armorContents.length && amount > 0; i++) {
                    org.bukkit.inventory.ItemStack itemStack = armorContents[i];
                    if(itemStack == null || itemStack.getItemMeta() == null) continue;
                    String keyKey = KeyFacade.extractKey(itemStack);
                    if(keyKey == null || !keyKey.equals(key.getIdentifier())) continue;
                    // Armor entries are recorded as slot 36 plus their armor index, and openCrate
                    // later reads them back through getItem with that number.
                    int slot = 36 + i;
                    if(amount - itemStack.getAmount() >= 0) keysSlots.put(slot, new Pair<>(key, itemStack.getAmount()));
                    else keysSlots.put(slot, new Pair<>(key, amount));
                    amount = Math.max(0, amount - itemStack.getAmount());
                }
                if(amount > 0) {
                    // The off-hand, recorded as slot 40, is read through the NMS wrapper and only
                    // while keys are still missing.
                    org.bukkit.inventory.ItemStack offHandItem = Utilities.getNMSFactory().wrapPlayer(player).getItemInOffHand();
                    if(offHandItem != null && offHandItem.getItemMeta() != null) {
                        String keyKey = KeyFacade.extractKey(offHandItem);
                        if(keyKey != null && keyKey.equals(key.getIdentifier())) {
                            if(amount - offHandItem.getAmount() >= 0) keysSlots.put(40, new Pair<>(key, offHandItem.getAmount()));
                            else keysSlots.put(40, new Pair<>(key, amount));
                            amount = Math.max(0, amount - offHandItem.getAmount());
                        }
                    }
                }
                int i = -1;
                // Storage slots are numbered by their position in getStorageContents; stacks
                // without meta are skipped before the amount check.
                for (org.bukkit.inventory.ItemStack itemStack : player.getInventory().getStorageContents()) {
                    i++;
                    if(itemStack == null || itemStack.getItemMeta() == null) continue;
                    if(amount == 0) break;
                    String keyKey = KeyFacade.extractKey(itemStack);
                    if(keyKey == null || !keyKey.equals(key.getIdentifier())) continue;
                    amount = Math.max(0, amount);
                    if(amount - itemStack.getAmount() >= 0) keysSlots.put(i, new Pair<>(key, itemStack.getAmount()));
                    else keysSlots.put(i, new Pair<>(key, amount));
                    amount = Math.max(0, amount - itemStack.getAmount());
                }
            }
        }
        return amount;
    }

    public List<? extends BaseReward> getAvailableRewards(Player player) {
        return RewardFacade.getWinnableRewards(type, player);
    }

    /**
     * Returns the block at the crate location.
     *
     * @return the block at this crate location
     */
    public Block getBlock(){
        return location.getBlock();
    }

    public void restoreBlockIfMissing() {
        // Only vanilla-block crates have a block to restore; null or air materials and a missing
        // world are ignored.
        if (!type.getEngineType().equals(EngineType.VANILLA_BLOCK)) return;
        Material material = type.getBlockType().getBukkitMaterial();
        World world = location.getWorld();
        if (material == null || material.isAir() || world == null) return;
        // Shifting by 4 turns a block coordinate into its chunk coordinate, so block X 37 lies in
        // chunk 2 and block X -1 in chunk -1.
        int chunkX = location.getBlockX() >> 4; // coordenada do chunk
        int chunkZ = location.getBlockZ() >> 4;
        // Runs one tick later on the location's thread, using a cloned location.
        Crates.getScheduler().runSync(location.clone(), () -> {
            // Skips unloaded chunks so the check does not load one.
            if (!world.isChunkLoaded(chunkX, chunkZ)) return;
            Block block = location.getBlock();
            // Restores the block only when the manager still maps it to this very crate and the
            // block is air, so a removed or replaced crate is left alone.
            if (manager.getCrateByBlock(block) == this && block.getType().isAir()) {
                displayComponent.create(true);
                Crates.getLogger().info("The block of crate \"" + type.getIdentifier() + "\" " +
                        "at " + world.getName() + " " + getBlockX() + ", " + getBlockY() + ", " + getBlockZ() + " was missing, so it was put back.");
            }
        }, 1L);
    }

    @Deprecated public PhoenixCrates getPlugin() {
        return manager.getPlugin();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Sets (or clears, when {@code value} is {@code null}) a private extension value on this crate.
     */
    public void setMetadata(String key, Object value) {
        // A null key is rejected; a null value removes the entry instead of storing null.
        Objects.requireNonNull(key, "key");
        if (value == null) metadata.remove(key);
        else metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(Objects.requireNonNull(key, "key"));
    }

    /** Returns the metadata for {@code key} or {@code null} on miss / type mismatch. */
    @SuppressWarnings("unchecked")
    public <T> T getMetadataOrNull(String key, Class<T> type) {
        Object value = metadata.get(Objects.requireNonNull(key, "key"));
        // A stored value of another type gives null rather than a ClassCastException.
        return (value != null && type.isInstance(value)) ? (T) type.cast(value) : null;
    }

    /**
     * Unlike loadDisplay, this updates the existing display component instead of recreating it.
     */
    public void setFacingDirection(FacingDirection face) {
        this.facingDirection = face;
        location.setYaw((float) face.getDirection());
        displayComponent.update();
    }

    /**
     * Returns the X coordinate of this crate's block position (same as
     * {@code location.getBlockX()}).
     *
     * @return the block X coordinate
     */
    public int getBlockX() {
        return location.getBlockX();
    }

    /**
     * Returns the Y coordinate of this crate's block position (same as
     * {@code location.getBlockY()}).
     *
     * @return the block Y coordinate
     */
    public int getBlockY() {
        return location.getBlockY();
    }

    /**
     * Returns the Z coordinate of this crate's block position (same as
     * {@code location.getBlockZ()}).
     *
     * @return the block Z coordinate
     */
    public int getBlockZ() {
        return location.getBlockZ();
    }

    /**
     * Shows this crate's model to {@code player}. The vanilla model engine shows it
     * per player; every other engine is asked to show it to this player alone.
     *
     * @param player the player that should see the model
     * @api
     */
    @Override
    public void showModel(Player player) {
        runOnCrateRegion(() -> {
            // Reads the field once so the type check and the call use the same component even if
            // reload swaps it.
            EngineDisplayComponent component = displayComponent;
            if (component instanceof VanillaModelDisplayComponent) {
                ((VanillaModelDisplayComponent) component).showFor(player);
            } else if (component != null) {
                // Other engines receive a one-player list.
                component.show(Collections.singletonList(player));
            }
        });
    }

    /**
     * Hides this crate's model from {@code player}. The vanilla model engine hides it
     * per player; every other engine is asked to hide it from this player alone.
     *
     * @param player the player that should no longer see the model
     * @api
     */
    @Override
    public void hideModel(Player player) {
        runOnCrateRegion(() -> {
            // Same single read of the field as in showModel.
            EngineDisplayComponent component = displayComponent;
            if (component instanceof VanillaModelDisplayComponent) {
                ((VanillaModelDisplayComponent) component).hideFor(player);
            } else if (component != null) {
                component.hide(Collections.singletonList(player));
            }
        });
    }

    /** @see CrateInstance#isOnCooldownDisplay(Player) */
    @Override
    public boolean isOnCooldownDisplay(Player player) {
        // Local copy because unload can set the field to null between the check and the call.
        CrateCooldownDisplay display = cooldownDisplay;
        return display != null && display.isShowing(player.getUniqueId());
    }

    /** @see CrateInstance#playPersonalAnimation(Player, String) */
    @Override
    public boolean playPersonalAnimation(Player player, String animationId) {
        CrateCooldownDisplay display = cooldownDisplay;
        return display != null && display.playAnimation(player, animationId);
    }

    /**
     * Shows this crate's hologram to {@code player}. No-op for crates without a hologram.
     *
     * @param player the player that should see the hologram
     * @api
     */
    public void showHologram(Player player) {
        // Null until loadDisplay or respawnHologram creates one.
        if (hologram == null) return;
        hologram.show(player);
    }

    /**
     * Hides this crate's hologram from {@code player}. No-op for crates without a hologram.
     *
     * @param player the player that should no longer see the hologram
     * @api
     */
    public void hideHologram(Player player) {
        if (hologram == null) return;
        hologram.hide(player);
    }

    public Location getHologramLocation(){
        // Centered on the block by 0.5 on X and Z; the height is display height plus 0.3 plus the
        // hologram offset, plus 0.75 when a preview item is shown, so height 1.0, offset 0.2 and a
        // preview item give y plus 2.25. Cloned so the crate's own location does not move.
        return location.clone().add(0.5, displayComponent.getDisplayHeight() + .3 + type.getHologramProperties().getOffset() + (type.isPreviewItemEnabled() ? .75D : 0D),  .5);
    }

    private void loadStandByAnimations() throws Exception {
        // Replaces any earlier idle animation; each idle effect of the type is built against the
        // new animation and added in order.
        idleAnimation = new IdleCrateAnimation(this);
        for (IdleEffect idleEffect : type.getIdleEffects()) {
            idleAnimation.addEffect(IdleEffectAnimation.createEffect(idleAnimation, idleEffect));
        }
    }
}
