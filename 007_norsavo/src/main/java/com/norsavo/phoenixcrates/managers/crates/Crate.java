/*
 * Models one crate placed at a world location: it builds the crate's display component, hologram,
 * preview item and idle animation, and ticks them as a task subscribed to the manager. load hands
 * display setup to runSync with the crate location and then subscribes the crate. unload
 * unsubscribes it, closes every session and tears down the visuals, and reload rebuilds the
 * visuals from the crate type. openCrate runs permission, reward, key, cooldown and cost checks in
 * order before it consumes keys and money and starts a per-player CrateOpeningSession. Sessions
 * live in currentSessions keyed by player id, and each tick drops those that are finished,
 * unloaded or whose player went offline.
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
import com.norsavo.phoenixcrates.managers.crates.hologram.CrateHologram;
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
import java.util.UUID;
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
 * Represents a crate instance
 */
@Getter
@SuppressWarnings("deprecation")
public class Crate implements CrateInstance, TaskSubscriber {

    /**
     * Static, so it is shared by every crate; unloadSession removes a session from it by pairing
     * the player's id with that exact session object.
     */
    public static final ListMap<UUID, CrateOpeningSession> OPENING_SESSIONS = new ListMap<>();

    /**
     * Tick subscription, session registration and plugin access all go through this manager.
     */
    private final CratesManager manager;

    /** Crate type */
    private final CrateType type;
    /** Location to where the crate is located */
    protected final Location location;
    /** Direction of the crate */
    protected FacingDirection facingDirection;
    /** Engine system */
    protected EngineDisplayComponent displayComponent;
    /** Engine hologram */
    private CrateHologram hologram;
    /** Engine preview item */
    private final PreviewItem previewItem;
    /** Idle animation of the crate */
    private IdleCrateAnimation idleAnimation;

    /** Players near crate */
    private final List<Player> nearbyPlayers = new ArrayList<>();
    
    /** The current crate-opening sessions */
    private final Map<UUID, CrateOpeningSession> currentSessions = new HashMap<>();

    /**
     * Free-form values stored under string keys. setMetadata with a null value removes the key, so
     * no null value is ever stored.
     */
    private final Map<String, Object> metadata = new HashMap<>();
    private boolean loaded;
    /**
     * Tick counter that drives the hologram and nearby-player refresh intervals. It only advances
     * while a hologram exists, because the increment sits behind the null check in tick.
     */
    protected int delta;

    /**
     * The display component is created first, then the idle animations, then the preview item. Any
     * exception from the engine type or the effect factories propagates out of the constructor.
     */
    public Crate(CratesManager manager, CrateType type, Location location, FacingDirection facingDirection) throws Exception {
        this.manager = manager;
        this.type = type;
        // Keeps a private copy built from world and coordinates only, with zero yaw and pitch. The
        // later setYaw calls therefore change the crate's own location and not the caller's.
        this.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
        this.facingDirection = facingDirection;

        this.displayComponent = type.getEngineType().createDisplayComponent(this);

        loadStandByAnimations();
        this.previewItem = new PreviewItem(this);
    }

    /**
     * Refreshes the players near the crate
     */
    private void refreshNearbyPlayers() {
        // Clearing and refilling happen under the list's lock, so a reader that locks the same
        // list never sees it half-filled.
        synchronized (this.nearbyPlayers) {
            this.nearbyPlayers.clear();
            this.nearbyPlayers.addAll(BukkitUtil.getNearbyPlayers(this.location, Crates.getConfiguration().getCratesRenderRadius()));
        }
    }

    /**
     * Gets the nearby players that are near the crate
     *
     * @return Nearby players
     */
    public List<Player> getNearbyPlayers() {
        // Returns the same list instance that refreshNearbyPlayers refills, not a copy. The lock
        // is held only while the reference is returned.
        synchronized (this.nearbyPlayers) {
            return this.nearbyPlayers;
        }
    }

    /**
     * Load the crate
     *
     * @param updateBlock Do block changes in that tick?
     */
    public void load(boolean updateBlock) {
        // Subscribing happens after the display is loaded, so the first tick already finds the
        // hologram and display component in place.
        BukkitUtil.runSync(PhoenixCrates.getLegacyInstance(), this.location, () -> {
            loadDisplay(updateBlock, true, true);
            this.manager.subscribeTask(this);
        });
    }
    
    /**
     * Player visibility is refreshed only when block changes are requested. A facing of UNKNOWN is
     * resolved once from the block and stored, so later loads skip that step.
     */
    protected void loadDisplay(boolean updateBlock, boolean displayHologram, boolean displayPreviewItem) {
        if (updateBlock) {
            refreshNearbyPlayers();
        }

        if (this.facingDirection == FacingDirection.UNKNOWN) {
            BlockFace bukkitFace = Utilities.getNMSFactory().getBlockFace(this.location.getBlock());
            this.facingDirection = FacingDirection.valueOf(FacingDirection.fromBukkit(bukkitFace).name());
        }

        // The yaw comes from the facing direction, so the hologram, display and preview item all
        // use the same orientation.
        this.location.setYaw((float) this.facingDirection.getDirection());

        if (displayHologram) {
            // The hologram is created lazily and reused on later loads. reload assigns a new
            // hologram itself before calling load, so this branch then only moves it.
            if (this.hologram == null) {
                this.hologram = this.type.getHologramProperties().createHologram(this);
            }

            this.hologram.moveTo(this.getHologramLocation());
        }
        
        this.displayComponent.create(updateBlock);

        if (displayPreviewItem && this.type.isPreviewItemEnabled()) {
            this.previewItem.load();
        }
    }

    /**
     * Never finishes by itself, so the crate stays subscribed until unload calls unsubscribeTask.
     */
    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void tick() {
        // Finished sessions are dropped first, so they count neither as players in session nor as
        // an active opening for the idle-animation check below.
        this.currentSessions.entrySet().removeIf(sessionEntry -> sessionEntry.getValue().isFinished());

        // The post-increment makes the first tick refresh. For example, with a refresh rate of 20,
        // refreshes happen when delta reads 0, 20, 40 and so on.
        if (this.hologram != null && delta++ % Crates.getConfiguration().getHologramRefreshRate() == 0) {
            this.hologram.refresh();
        }

        // Ids are collected before any session is unloaded, because unloadSession removes entries
        // from currentSessions. Removing them while iterating its entry set would throw
        // ConcurrentModificationException.
        List<UUID> toRemove = Lists.newArrayList();
        List<Player> inSession = Lists.newArrayList();
        for (Map.Entry<UUID, CrateOpeningSession> entry : this.currentSessions.entrySet()) {
            CrateOpeningSession session = entry.getValue();
            if (session.isUnloaded() || !session.getPlayer().isOnline()) {
                toRemove.add(entry.getKey());
                continue;
            }

            inSession.add(session.getPlayer());
        }

        for (UUID u : toRemove) {
            this.unloadSession(u, true);
        }

        // Players who are currently opening this crate are excluded from the idle animation.
        this.idleAnimation.setIgnoredPlayers(inSession);

        // Without simultaneous openings, the idle animation pauses while anyone is opening the
        // crate.
        if (this.type.isSimultaneousOpeningsEnabled() || this.currentSessions.isEmpty()) {
            this.idleAnimation.tick();
        }
        
        // Runs when delta is a multiple of 30. If there is no hologram, delta stays at its current
        // value, so the result is the same on every tick.
        if (delta % 30 == 0) {
            refreshNearbyPlayers();
        }

        this.displayComponent.tick();
        this.previewItem.tick();
    }

    public boolean hasActiveSession() {
        return !this.currentSessions.isEmpty();
    }

    /**
     * Removes the session by id first. An unknown id is a silent no-op.
     */
    public void unloadSession(UUID playerId, boolean force) {
        CrateOpeningSession session = this.currentSessions.remove(playerId);
        if (session == null) {
            return;
        }

        this.unloadSession(session, force);
    }

    /**
     * The finally block clears both registries even when session.unload throws. The session is
     * removed from currentSessions only if it is still the one mapped to that player, so a newer
     * session for the same player is left in place.
     */
    public void unloadSession(CrateOpeningSession session, boolean force) {
        if (session == null) {
            return;
        }
        
        try {
            session.unload(force);
        } finally {
            UUID playerId = session.getContext().getPlayerId();
            OPENING_SESSIONS.remove(playerId, session);

            if (this.currentSessions.get(playerId) == session) {
                this.currentSessions.remove(playerId);
            }
        }
    }

    /**
     * Hops to the scheduler only when the plugin is enabled and the current thread does not own
     * the crate location. Otherwise the work runs inline, which also covers a disabled plugin,
     * since Bukkit does not let a disabled plugin schedule tasks.
     */
    private void runOnCrateRegion(Runnable runnable) {
        ServerScheduler scheduler = Crates.getScheduler();
        if (this.getPlugin().isEnabled() && !scheduler.isOwnedByCurrentThread(this.location)) {
            scheduler.runSync(this.location, runnable);
            return;
        }

        runnable.run();
    }

    /**
     * Unloads the crate
     *
     * @param updateBlock Do block changes in that tick?
     */
    public void unload(boolean updateBlock) {
        // The crate unsubscribes first so that tick stops touching parts that are being torn down.
        // Sessions are iterated over a copy because unloadSession mutates the map.
        runOnCrateRegion(() -> {
            this.manager.unsubscribeTask(this);

            for (CrateOpeningSession session : new ArrayList<>(this.currentSessions.values())) {
                this.unloadSession(session, true);
            }
            // Clears anything a session unload left behind.
            this.currentSessions.clear();
            
            this.displayComponent.destroy(updateBlock);

            if (this.hologram != null) {
                this.hologram.despawn();
            }

            this.previewItem.unload();
        });
    }

    /**
     * Reloads the crate
     */
    public void reload() {
        // unload runs inline here because the code is already on the crate's region, while load
        // goes through runSync and may be deferred. The new hologram is assigned before load, so
        // loadDisplay moves it instead of reusing the despawned one. Errors are logged, not
        // rethrown.
        runOnCrateRegion(() -> {
            try {
                this.unload(false);
                this.displayComponent = this.type.getEngineType().createDisplayComponent(this);
                this.hologram = this.type.getHologramProperties().createHologram(this);
                this.hologram.moveTo(this.getHologramLocation());
                this.load(false);
                this.loadStandByAnimations();
            } catch (Exception ex) {
                Crates.getLogger().error("Error reloading crate", ex);
            }
        });
    }

    /**
     * Every check throws a translated CrateOpeningException or returns silently before anything is
     * taken from the player. Only after all checks pass are money, the cooldown stamp and keys
     * applied, the event fired and the session started and registered.
     */
    @Override
    public void openCrate(OpeningContext data) throws CrateOpeningException {
        Player player = data.getPlayer();

        // With simultaneous openings, a player's claimed session is replaced. An unclaimed one is
        // kept unless quick open is enabled and the player is sneaking: with quick open off the
        // call returns silently, and if the player is not sneaking a hint is thrown.
        if (this.type.isSimultaneousOpeningsEnabled()) {
            CrateOpeningSession playerSession = this.currentSessions.get(player.getUniqueId());
            if (playerSession != null) {
                if (playerSession.isClaimed()) {
                    this.unloadSession(playerSession, true);
                } else {
                    if (!Crates.getConfiguration().isCratesQuickOpen()) {
                        return;
                    }

                    if (!player.isSneaking()) {
                        throw new CrateOpeningException(Translations.t("crate.quick-open-available")[0], false);
                    }

                    this.unloadSession(playerSession, true);
                }
            }
        } else {
            // Without simultaneous openings, any running session blocks the crate. The player's
            // own session returns silently; another player's session throws already-opening.
            if (!this.currentSessions.isEmpty()) {
                if (this.currentSessions.containsKey(player.getUniqueId())) {
                    return;
                }

                throw new CrateOpeningException(Translations.t("crate.already-opening")[0]);
            }
        }

        if (this.type.isPermissionRequired()) {
            if (!player.hasPermission(this.type.getPermission())) {
                throw new CrateOpeningException(Translations.t("crate.no-permission", "%permission%", this.type.getPermission())[0]);
            }
        }

        // Three separate checks, each with its own message: no rewards registered, none available
        // on the type, and none available to this player after win limits.
        if (this.getType().getRegisteredRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-rewards")[0]);
        }

        if (this.getType().getAvailableRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }
        
        // Player data must already be cached; without it, the cooldown, virtual-key and win-limit
        // checks below cannot run.
        PlayerData playerRecord = Crates.getPlayersManager().getPlayerIfCached(player, true);
        if (playerRecord == null) {
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0]);
        }
        
        if (this.getAvailableRewards(player).isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        // missingKeys counts down as keys are found. keySlots maps a slot to the key and the
        // amount to take from it. Example: with 3 required and a virtual key holding 2 listed
        // first, 2 are used, leaving 1 to find in the inventory.
        int requiredKeys = data.getRequiredKeys();
        int missingKeys = requiredKeys;
        boolean requireKeyInMainHand = data instanceof OpeningContext.RandomOpeningContext && ((OpeningContext.RandomOpeningContext) data).isRequireKeyInMainHand();
        Map<Integer, Pair<Key, Integer>> keySlots = new HashMap<>();

        if (this.type.isKeyRequired()) {
            List<Key> keys = KeyFacade.getCrateKeys(type);
            if (keys.isEmpty()) {
                throw new CrateOpeningException(Translations.t("crate.no-linked-key")[0]);
            }

            // x counts from 1, so virtual keys are stored under -1, -2 and so on. This keeps them
            // apart from real slot indexes 0 to 40, which the removal step treats as inventory
            // slots.
            int x = 0;
            for (Key key : keys) {
                x++;

                // The check runs after x is incremented, so the virtual-key slot numbering stays
                // aligned with each key's position in the list.
                if (missingKeys == 0) {
                    break;
                }

                if (key.isVirtual()) {
                    int virtualKeys = playerRecord.getVirtualKeys(key.getIdentifier());
                    int usedKeys = Math.min(virtualKeys, missingKeys);

                    missingKeys = Math.max(0, missingKeys - usedKeys);
                    keySlots.put(-x, new Pair<>(key, usedKeys));
                    continue;
                }

                // In main-hand mode only the held slot counts for physical keys. The continue
                // skips armor, offhand and storage. Example: with 2 required and a held stack of
                // 5, 2 - 5 < 0, so 2 are taken.
                if (requireKeyInMainHand) {
                    ItemStack playerKey = player.getItemInHand();
                    int playerKeySlot = player.getInventory().getHeldItemSlot();
                    String keyId = KeyFacade.extractKey(playerKey);
                    if (keyId != null && keyId.equals(key.getIdentifier())) {
                        missingKeys = Math.max(0, missingKeys);
                        
                        // A stack that does not exceed the missing count is taken whole; otherwise
                        // only the missing amount is taken.
                        if ((missingKeys - playerKey.getAmount()) >= 0) {
                            keySlots.put(playerKeySlot, new Pair<>(key, playerKey.getAmount()));
                        } else {
                            keySlots.put(playerKeySlot, new Pair<>(key, missingKeys));
                        }
                        
                        missingKeys = Math.max(0, missingKeys - playerKey.getAmount());
                    }
                    continue;
                }

                // Armor is searched before the offhand and the storage contents, so matching keys
                // worn as armor are used first.
                ItemStack[] armor = player.getInventory().getArmorContents();

                for (int i = 0; i < armor.length; i++) {
                    if (missingKeys <= 0) {
                        break;
                    }

                    ItemStack currentItem = armor[i];
                    if (currentItem == null || currentItem.getItemMeta() == null) {
                        continue;
                    }

                    String crateKey = KeyFacade.extractKey(currentItem);
                    if (crateKey == null || !crateKey.equals(key.getIdentifier())) {
                        continue;
                    }

                    // Armor index i maps to player inventory slots 36 to 39, the slot numbers that
                    // getItem and setItem use when the keys are removed.
                    int slot = 36 + i;
                    if ((missingKeys - currentItem.getAmount()) >= 0) {
                        keySlots.put(slot, new Pair<>(key, currentItem.getAmount()));
                    } else {
                        keySlots.put(slot, new Pair<>(key, missingKeys));
                    }

                    missingKeys = Math.max(0, missingKeys - currentItem.getAmount());
                }
                
                // check offhand
                if (missingKeys > 0) {
                    // Slot 40 is the offhand slot in the player inventory numbering.
                    ItemStack offhand = Utilities.getNMSFactory().wrapPlayer(player).getItemInOffHand();
                    if (offhand != null && offhand.getItemMeta() != null) {
                        String crateKey = KeyFacade.extractKey(offhand);
                        if (crateKey != null && crateKey.equals(key.getIdentifier())) {
                            if ((missingKeys - offhand.getAmount()) >= 0) {
                                keySlots.put(40, new Pair<>(key, offhand.getAmount()));
                            } else {
                                keySlots.put(40, new Pair<>(key, missingKeys));
                            }

                            missingKeys = Math.max(0, missingKeys - offhand.getAmount());
                        }
                    }
                }

                // The index of storageContents matches the inventory slot number, so it is stored
                // directly as the slot.
                int i = -1;
                for (ItemStack content : player.getInventory().getStorageContents()) {
                    i++;
                    if (content == null || content.getItemMeta() == null) {
                        continue;
                    }

                    if (missingKeys == 0) {
                        break;
                    }

                    String crateKey = KeyFacade.extractKey(content);
                    if (crateKey == null || !crateKey.equals(key.getIdentifier())) {
                        continue;
                    }

                    missingKeys = Math.max(0, missingKeys);

                    if ((missingKeys - content.getAmount()) >= 0) {
                        keySlots.put(i, new Pair<>(key, content.getAmount()));
                    } else {
                        keySlots.put(i, new Pair<>(key, missingKeys));
                    }

                    missingKeys = Math.max(0, missingKeys - content.getAmount());
                }
            }

            // If no key was found at all, the message lists every linked key's display name. A
            // partial find, such as 1 of 3 keys, falls through to the generic no-keys message
            // instead.
            if (missingKeys == requiredKeys) {
                String keysDisplays = keys.stream().map((linkedKey) -> linkedKey.getFormattedDisplayName(player)).collect(Collectors.joining(", "));
                throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", keysDisplays)[0]);
            }

            if (missingKeys > 0) {
                throw new CrateOpeningException(Translations.t("crate.no-keys")[0]);
            }
        }

        // The cooldown ends at the last open timestamp plus the cooldown in milliseconds. Example:
        // a 60 s cooldown opened 15.2 s ago leaves 44800 ms, which shows as 44 + 1 = 45 seconds,
        // so the display rounds up.
        long currentCooldown = playerRecord.getCrateCooldown(this.type.getIdentifier()) + this.type.getOpenCooldownSeconds() * 1000L;
        if (System.currentTimeMillis() < currentCooldown) {
            double leftMillis = currentCooldown - System.currentTimeMillis();
            throw new CrateOpeningException(Translations.t("crate.cooldown-wait", "%cooldown%", Translations.formatTime((int) (leftMillis / 1000) + 1))[0]);
        }

        CostEngineType costEngine = type.getOpenCostEngine();
        String costCurrency = type.getOpenCostCurrency();
        // Cost handling runs only for a positive cost. Edition, installation and balance are all
        // checked before anything is withdrawn.
        if (this.type.getOpenMoneyCost() > 0) {
            if (costEngine.isPremium() && Crates.getPlugin().getEdition() == Edition.LITE) {
                throw new CrateOpeningException(Translations.t("plans.unlock-premium")[0], false);
            }

            if (!costEngine.isInstalled()) {
                throw new CrateOpeningException(Translations.t("crate.cost-engine-not-installed")[0], false);
            }

            if (!costEngine.hasEnough(player, type.getOpenMoneyCost(), costCurrency)) {
                // The message key is built from the lowercased engine name, so each cost engine
                // needs its own no-money and money-used translations.
                throw new CrateOpeningException(
                        Translations.t(
                                "crate.no-money-" + costEngine.name().toLowerCase(),
                                "%money%",
                                costEngine.format(type.getOpenMoneyCost(), costCurrency))[0],
                        false);
            }

            costEngine.withdraw(player, type.getOpenMoneyCost(), costCurrency);
            Translations.send(player, Translations.t(
                    "crate.money-used-" + costEngine.name().toLowerCase(),
                    "%money_consumed%",
                    costEngine.format(type.getOpenMoneyCost(), costCurrency))[0]);
        }

        // The cooldown is stamped only after payment succeeds and only when a cooldown is
        // configured.
        if (this.type.getOpenCooldownSeconds() > 0) {
            playerRecord.addCrateCooldown(this.type.getIdentifier(), System.currentTimeMillis());
        }

        // Amounts are summed per key into the context. Virtual keys are decremented with a floor
        // of zero. Physical slots are reduced, or set to AIR when the amount taken reaches the
        // stack size, for example taking 5 from 5.
        if (this.type.isKeyRequired()) {
            Map<Key, Integer> keysAmount = new HashMap<>();

            if (!keySlots.isEmpty()) {
                for (Map.Entry<Integer, Pair<Key, Integer>> entry : keySlots.entrySet()) {
                    Key key = entry.getValue().first;
                    int amount = entry.getValue().second;

                    keysAmount.put(key, keysAmount.getOrDefault(key, 0) + amount);

                    if (key.isVirtual()) {
                        playerRecord.setVirtualKeys(key.getIdentifier(), Math.max(0, playerRecord.getVirtualKeys(key.getIdentifier()) - amount));
                    } else {
                        ItemStack item = player.getInventory().getItem(entry.getKey());
                        if ((item.getAmount() - amount) <= 0) {
                            player.getInventory().setItem(entry.getKey(), new ItemStack(Material.AIR));
                        } else {
                            item.setAmount(item.getAmount() - amount);
                        }

                    }
                }
            }

            // The context always gets a map, left empty when no key is required.
            data.setKeysAmount(keysAmount);
        } else {
            data.setKeysAmount(new HashMap<>());
        }

        Bukkit.getPluginManager().callEvent(new CrateOpenEvent(this, player));
        CrateOpeningSession session = new CrateOpeningSession(this, data);
        session.load();
        // The session is loaded before it is stored. put replaces any earlier entry for the
        // player, and the simultaneous-openings branch above has already unloaded that entry.
        currentSessions.put(player.getUniqueId(), session);
        manager.registerOpeningSession(session);

        // Increase the player's opened crates amount for that crate
        playerRecord.incrementOpenedCratesAmount(this.type.getIdentifier(), data.getRequiredKeys());
    }

    /**
     * Gets the available rewards from the crate type, taking into account the win
     * limits and global win limits (when configured).
     *
     * @param player Player
     * @return List containing the available rewards
     */
    public List<? extends BaseReward> getAvailableRewards(Player player) {
        // The per-player and global win counters are read and may be reset here, so calling this
        // method can change stored stats as a side effect.
        PlayerData playerData = getPlugin().getPlayersManager().getCachedDataNow(player);
        List<BaseReward> availableRewards = new ArrayList<>();
        for (CustomReward reward : this.type.getAvailableRewards()) {
            // A limit of exactly 0 means the reward is never winnable, while a negative limit
            // means unlimited, as the canWin check below shows. Zero weight excludes a reward only
            // in RANDOM mode.
            if (!reward.isValid() ||
                    this.type.getRewardsMode() == RewardsMode.RANDOM && reward.getWeight() == 0.0D ||
                    reward.getWinLimits() == 0 ||
                    reward.getGlobalWinLimit() == 0) {
                continue;
            }

            // A cooldown has passed when it is unset or when the time since the last win is at
            // least that long. Example: a 3600 s cooldown with a win 30 minutes ago gives 1800000
            // < 3600000, so it has not passed.
            long now = System.currentTimeMillis();
            boolean winLimitCooldownPassed = reward.getWinLimitCooldown() <= 0L ||
                    now - playerData.getRewardCooldown(reward.getIdentifier()) >= reward.getWinLimitCooldown() * 1000L;
            boolean globalWinLimitCooldownPassed = reward.getGlobalWinLimitCooldown() <= 0L ||
                    now - Crates.getGlobalRewardStatsTracker().getLastWinTimestamp(this.type.getIdentifier(), reward.getIdentifier())
                    >= reward.getGlobalWinLimitCooldown() * 1000L;
            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());
            int globalWinCount = Crates.getGlobalRewardStatsTracker().getWinAmount(this.type.getIdentifier(), reward.getIdentifier());

            // Once the cooldown has passed, a player at the limit gets the count reset, which
            // starts a new window. Example: with a limit of 3, 3 wins and the cooldown passed, the
            // count becomes 0 and the reward is winnable again.
            if (reward.getWinLimitCooldown() > 0L && winLimitCooldownPassed &&
                    reward.getWinLimits() > 0 && winAmount >= reward.getWinLimits()) {
                playerData.resetRewardWinAmount(reward.getIdentifier());
                winAmount = 0;
            }

            if (reward.getGlobalWinLimitCooldown() > 0L && globalWinLimitCooldownPassed &&
                    reward.getGlobalWinLimit() > 0 && globalWinCount >= reward.getGlobalWinLimit()) {
                Crates.getGlobalRewardStatsTracker().resetWinAmount(this.type.getIdentifier(), reward.getIdentifier());
                globalWinCount = 0;
            }

            // A reward is winnable only when both counts are under their limits and both cooldowns
            // have passed.
            boolean canWin = (reward.getWinLimits() < 0 || winAmount < reward.getWinLimits())
                    && (reward.getGlobalWinLimit() < 0 || globalWinCount < reward.getGlobalWinLimit())
                    && winLimitCooldownPassed
                    && globalWinLimitCooldownPassed;
            boolean isRestricted = reward.isRestricted(player);
            if (canWin && !isRestricted) {
                availableRewards.add(RewardFacade.wrap(reward));
                continue;
            }

            // A reward that cannot be won, or that is restricted for this player, is replaced by
            // its alternative when enabled. The alternative keeps the reward's weight, gets an id
            // with the _alternative suffix, and gives no item when it is virtual.
            if (reward.getAlternative().isEnabled()) {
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


    /**
     * Gets the block at the crate location
     *
     * @return Block
     */
    public Block getBlock() {
        return this.location.getBlock();
    }

    @Deprecated
    public PhoenixCrates getPlugin() {
        return this.manager.getPlugin();
    }

    public World getWorld() {
        return this.location.getWorld();
    }

    /**
     * A null key throws NullPointerException, and a null value deletes the entry.
     */
    public void setMetadata(String key, Object value) {
        String checkedKey = Objects.requireNonNull(key, "key");
        if (value == null) {
            this.metadata.remove(checkedKey);
            return;
        }

        this.metadata.put(checkedKey, value);
    }

    public boolean hasMetadata(String key) {
        return this.metadata.containsKey(Objects.requireNonNull(key, "key"));
    }

    /**
     * Returns null both when the key is absent and when the stored value has another type, so it
     * never throws ClassCastException.
     */
    public <T> T getMetadataOrNull(String key, Class<T> type) {
        Object value = this.metadata.get(Objects.requireNonNull(key, "key"));
        if (value == null || !type.isInstance(value)) {
            return null;
        }

        return type.cast(value);
    }

    /**
     * Updates the yaw and the display at once. The hologram is not moved until the next
     * loadDisplay or reload.
     */
    public void setFacingDirection(FacingDirection face) {
        this.facingDirection = face;
        this.location.setYaw((float) face.getDirection());
        this.displayComponent.update();
    }

    public int getBlockX() {
        return this.location.getBlockX();
    }

    public int getBlockY() {
        return this.location.getBlockY();
    }

    public int getBlockZ() {
        return this.location.getBlockZ();
    }

    /**
     * Does nothing before the first load has created a hologram.
     */
    public void showHologram(Player player) {
        if (this.hologram == null) {
            return;
        }

        this.hologram.show(player);
    }

    public void hideHologram(Player player) {
        if (this.hologram == null) {
            return;
        }

        this.hologram.hide(player);
    }

    /**
     * Adding 0.5 on x and z centers the hologram on the block. Example: a display height of 1.0,
     * offset 0 and an enabled preview item give 1.0 + 0.3 + 0 + 0.75 = 2.05 above the block.
     */
    public Location getHologramLocation() {
        return this.location.clone().add(0.5, this.displayComponent.getDisplayHeight() + 0.3 + this.type.getHologramProperties().getOffset() + (this.type.isPreviewItemEnabled() ? 0.75 : 0), 0.5);
    }

    /**
     * Replaces any previous idle animation and adds effects in the type's order. Exceptions
     * propagate to the constructor, or are caught and logged in reload.
     */
    private void loadStandByAnimations() throws Exception {
        this.idleAnimation = new IdleCrateAnimation(this);

        for (IdleEffect effect : type.getIdleEffects()) {
            this.idleAnimation.addEffect(IdleEffectAnimation.createEffect(this.idleAnimation, effect));
        }
    }

}
