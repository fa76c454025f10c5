/*
 * Represents one placed crate in a world and runs its lifecycle. load spawns the display
 * component, the hologram and the preview item on the sync scheduler and starts a repeating task.
 * That task calls tick, which refreshes the hologram, advances opening sessions and drives the
 * idle animation; unload tears all of it down again. openCrate checks the player's permission,
 * rewards, keys, cooldown and money, takes the keys and starts a CrateOpeningSession. Each session
 * is kept both in this crate's per-player map and in a static map shared by all crates, and both
 * must be updated together.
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
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Pair;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.limbo.hooks.VaultHook;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Crate implements CrateInstance {
    /**
     * Shared by every crate and keyed by player UUID. openCrate adds a session here at the same
     * time as it goes into currentSessions, and tick and unload remove it by key and session pair,
     * so only that crate's entry for the player is dropped.
     */
    public final static ListMap<UUID, CrateOpeningSession> OPENING_SESSIONS = new ListMap<>();

    private final CratesManager manager;
    private final CrateType type;
    private final Location location;
    private FacingDirection facingDirection;
    private EngineDisplayComponent displayComponent;
    private final Hologram hologram;
    private final PreviewItem previewItem;
    private IdleCrateAnimation idleAnimation;
    /**
     * Guarded by synchronizing on the list itself. It is rebuilt by refreshNearbyPlayers when the
     * crate loads and every 30 ticks after that.
     */
    private final List<Player> nearbyPlayers = new ArrayList<>();
    /**
     * Holds one session per player UUID. When simultaneous openings are disabled, openCrate only
     * adds an entry while the map is empty, so it then holds at most one session.
     */
    private final Map<UUID, CrateOpeningSession> currentSessions = new HashMap<>();

    private boolean loaded;
    /**
     * Tick counter, raised once per tick. It spaces out the hologram refreshes and the
     * nearby-player rescans.
     */
    protected int delta;
    private Task task;

    private void initializeTask() {
        // Cancels any earlier task first, so repeated load calls never leave two tasks ticking the
        // same crate.
        cancelTask();
        this.task = Crates.getScheduler().scheduleSync(location, this::tick, 1, 1);
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public Crate(CratesManager manager, CrateType type, Location location, FacingDirection facingDirection) throws Exception {
        this.manager = manager;
        this.type = type;
        // Copies only the world and coordinates, so this crate owns its Location. The later setYaw
        // calls then never change the caller's object, and any yaw or pitch passed in is dropped.
        this.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
        this.facingDirection = facingDirection;
        this.displayComponent = type.getEngineType().createDisplayComponent(this);
        // Must run after the display component is created, because the idle animation is built
        // from this crate. It also runs before the hologram and preview item exist.
        loadStandByAnimations();
        this.hologram = new Hologram(manager.getPlugin());
        this.previewItem = new PreviewItem(this);
    }

    private void refreshNearbyPlayers() {
        synchronized (this.nearbyPlayers) {
            this.nearbyPlayers.clear();
            // Replaces the contents under the same lock that getNearbyPlayers takes. Readers
            // holding the returned list see it change in place.
            this.nearbyPlayers.addAll(BukkitUtil.getNearbyPlayers(location, Crates.getConfiguration().getCratesRenderRadius()));
        }
    }

    /**
     * Returns the players that are near to the crate.
     *
     * @return The players near to the crate.
     */
    public List<Player> getNearbyPlayers() {
        synchronized (this.nearbyPlayers) {
            return this.nearbyPlayers;
        }
    }

    /**
     * Loads the crate
     */
    public void load(boolean updateBlock) {
        // All block, hologram and scheduler work is deferred to the sync context for this
        // location. The caller returns before any of it runs.
        BukkitUtil.runSync(PhoenixCrates.getLegacyInstance(), location, () -> {
            if (updateBlock) {
                refreshNearbyPlayers();
            }

            prepareHologram();

            // An UNKNOWN facing is resolved once from the placed block's face, and the result is
            // stored. Later loads reuse it instead of reading the block again.
            if (this.facingDirection == FacingDirection.UNKNOWN) {
                BlockFace bukkitFace = Utilities.getNMSFactory().getBlockFace(location.getBlock());
                this.facingDirection = FacingDirection.valueOf(FacingDirection.fromBukkit(bukkitFace).name());
            }

            location.setYaw((float) facingDirection.getDirection());

            // The updateBlock flag is handed to the display component, and it also decides whether
            // nearby players are rescanned above.
            displayComponent.create(updateBlock);

            hologram.spawn(getHologramLocation());

            if (type.isPreviewItemEnabled()) {
                previewItem.load();
            }

            // Started last, so the first tick already sees the hologram, the display component and
            // the preview item in place.
            initializeTask();
        });
    }

    private void prepareHologram() {
        hologram.setDespawnRange(Crates.getConfiguration().getCratesRenderRadius());
        // The %name% placeholder is filled once here with a display name resolved without a
        // player. The parser below fills in the per-viewer placeholders on each render.
        hologram.setLines(Translations.r(type.getHologramLines(), "%name%", type.getFormattedDisplayName(null)));
        hologram.setParser((viewer, lines) -> {
            if (lines.length == 0) {
                return lines;
            }

            String displayCooldown;

            // These calculations can be averted if the crate open cooldown is 0.
            if (type.getOpenCooldownSeconds() == 0) {
                displayCooldown = Translations.t("labels.no-cooldown")[0];
            } else {
                PlayerData playerRecord = getPlugin().getPlayersManager().getPlayerIfCached(viewer, false);
                // When the viewer's data is not cached, a "?" is shown rather than loading it.
                if (playerRecord == null) {
                    displayCooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", "?")[0];
                } else {
                    // One extra second is added to the stored timestamp here. For a 10-second
                    // cooldown opened at time T, the value is T + 11000. At T + 4500 that leaves
                    // 6500 ms, which shows as 6 seconds. At T + 10500 only 500 ms are left, which
                    // truncates to 0 and shows the over label.
                    long currentCooldown = playerRecord.getCrateCooldown(type.getIdentifier())
                            + (this.type.getOpenCooldownSeconds() + 1) * 1000L;
                    long leftMillis = Math.max(0, currentCooldown - System.currentTimeMillis());

                    int seconds = (int) (leftMillis / 1000.0);

                    if (seconds == 0) {
                        displayCooldown = Translations.t("crate.cooldown-display.over")[0];
                    } else {
                        displayCooldown = Translations.t("crate.cooldown-display.counting", "%cooldown%", TimeUtil.formatSecondsShort(seconds))[0];
                    }
                }
            }

            PlayerData playerRecord = getPlugin().getPlayersManager().getPlayerIfCached(viewer, false);
            int virtualKeysCount = 0;
            if (playerRecord != null) {
                // Adds up the virtual keys across every key linked to this crate type. Physical
                // keys in the inventory are not counted.
                for (Key key : KeyFacade.getCrateKeys(type)) {
                    if (key.isVirtual()) {
                        virtualKeysCount += playerRecord.getVirtualKeys(key.getIdentifier());
                    }
                }
            }

            return Placeholders.setPlaceholders(
                    Translations.r(lines,
                            "%cooldown%", displayCooldown,
                            "%virtual_keys%", playerRecord == null ? "?" : virtualKeysCount),
                    viewer);
        });
        Services.getHologramService().addHologram(hologram);
    }

    /**
     * Ticks the crate, putting the particles while idle.
     */
    public void tick() {
        // The counter is read before it is incremented. With a refresh rate of 20, the hologram
        // refreshes on ticks 0, 20, 40 and so on.
        if (this.delta++ % Crates.getConfiguration().getHologramRefreshRate() == 0) {
            hologram.refreshLines();
        }

        // Finished sessions are collected first and removed after the loop. Removing from
        // currentSessions while iterating its entry set would throw
        // ConcurrentModificationException.
        List<UUID> toRemove = com.google.common.collect.Lists.newArrayList();
        List<Player> inSession = com.google.common.collect.Lists.newArrayList();

        // Tick current sessions and delete those that are already completed.
        for (Map.Entry<UUID, CrateOpeningSession> entry : currentSessions.entrySet()) {
            CrateOpeningSession session = entry.getValue();

            // A session is dropped once it has unloaded itself or its player has gone offline. It
            // leaves the shared map at once, and the local map after the loop.
            if (session.isUnloaded() || !session.getPlayer().isOnline()) {
                toRemove.add(entry.getKey());
                OPENING_SESSIONS.remove(entry.getKey(), entry.getValue());
                continue;
            }

            inSession.add(session.getPlayer());
            session.tick();
        }

        for (UUID u : toRemove) {
            CrateOpeningSession session = currentSessions.remove(u);
            if (session != null) {
                // Called even for sessions that already report themselves unloaded.
                session.unload(true);
            }
        }

        // Players in an active session are excluded from the idle effects, so the opening
        // animation they watch is not mixed with idle particles.
        idleAnimation.setIgnoredPlayers(inSession);

        // Tick idle animation if simultaneous openings are enabled, as multiple
        // players can open it at a time. If it's disabled, a single player can
        // open it at a time, so the stand by animation will be untouched.
        // Furthermore, they should be displayed if no session is going on anyway
        if (type.isSimultaneousOpeningsEnabled() || currentSessions.isEmpty()) {
            idleAnimation.tick();
        }

        // Counted on the value after the increment, so the nearby players are rescanned once every
        // 30 ticks.
        if (this.delta % 30 == 0) {
            refreshNearbyPlayers();
        }

        previewItem.tick();
    }

    /**
     * Unloads the crate.
     */
    public void unload(boolean updateBlock) {
        // Stops ticking before the sessions are torn down, so tick never runs over a half-cleared
        // map.
        cancelTask();

        // Each session is removed from the shared map with its own player's UUID, so sessions of
        // other crates are untouched.
        for (CrateOpeningSession session : currentSessions.values()) {
            session.unload(true);
            OPENING_SESSIONS.remove(session.getPlayer().getUniqueId(), session);
        }

        currentSessions.clear();

        // With updateBlock false the block is left in place. reload relies on this to swap the
        // display component without breaking the block.
        displayComponent.destroy(updateBlock);

        hologram.despawn();
        Services.getHologramService().removeHologram(hologram);

        previewItem.unload();
    }

    /**
     * Reloads the crate
     */
    public void reload() throws Exception {
        // Tears down without touching the block, then builds a fresh display component for the
        // type's current engine. load(true) then rescans players and recreates it.
        unload(false);
        this.displayComponent = type.getEngineType().createDisplayComponent(this);
        this.load(true);
        // Replaces the idle animation with one built from the type's current idle effects. load
        // only defers its own work to the sync context, so this line runs straight after the call.
        loadStandByAnimations();
    }

    /**
     * Attempts to open the crate for the given player with the given data. This
     * will throw an exception in case something goes wrong and won't if it goes
     * as expected.
     *
     * @throws CrateOpeningException Any error that takes place during the opening
     */
    @Override
    public void openCrate(OpeningContext data) throws CrateOpeningException {
        Player player = data.getPlayer();

        // With simultaneous openings, a player's own earlier session is handled here. A claimed
        // one is cleared. An unclaimed one is skipped silently if quick open is off, refused with
        // a hint unless the player is sneaking, and otherwise cleared so a new opening can start.
        if (type.isSimultaneousOpeningsEnabled()) {
            // Check if there's an ongoing session for that particular player
            CrateOpeningSession playerSession = currentSessions.get(player.getUniqueId());
            if (playerSession != null) {
                if (playerSession.isClaimed()) {
                    // Unload it, otherwise they won't be able to open this crate
                    // if it's for example already in the timeline, even though
                    // it's claimed already.
                    playerSession.unload(true);
                } else {
                    // Quick opening depends on the configuration
                    if (!Crates.getConfiguration().isCratesQuickOpen()) {
                        return;
                    }

                    // In case it's the same crate...
                    if (!player.isSneaking()) {
                        throw new CrateOpeningException(Translations.t("crate.quick-open-available")[0], false);
                    }

                    playerSession.unload(true);
                }
            }
        } else if (!currentSessions.isEmpty()) {
            if (currentSessions.containsKey(player.getUniqueId())) {
                return;
            }

            throw new CrateOpeningException(Translations.t("crate.already-opening")[0]);
        }

        if (type.isPermissionRequired() && !player.hasPermission(type.getPermission())) {
            throw new CrateOpeningException(Translations.t("crate.no-permission", "%permission%", type.getPermission())[0]);
        }

        // The type is checked for registered and available rewards before the player's data is
        // loaded. The per-player filter follows only once that data is present.
        if (getType().getRegisteredRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-rewards")[0]);
        }

        if (getType().getAvailableRewards().isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        PlayerData playerRecord = Crates.getPlayersManager().getPlayerIfCached(player, true);

        if (playerRecord == null) {
            throw new CrateOpeningException(Translations.t("crate.data-not-available")[0]);
        }

        // Make sure the player can win at least one reward.
        if (getAvailableRewards(player).isEmpty()) {
            throw new CrateOpeningException(Translations.t("crate.no-available-rewards")[0]);
        }

        // Virtual keys are stored as a negative number to prevent collisions
        // with slot indexes
        Map<Integer, Pair<Key, Integer>> keySlots;

        // Check if the keys do match / are available

        int requiredKeys = data.getRequiredKeys();
        int missingKeys = requiredKeys;

        // Only a random opening context can ask for the key in the main hand. Every other context
        // searches the whole inventory.
        boolean requireKeyInMainHand = data instanceof OpeningContext.RandomOpeningContext && ((OpeningContext.RandomOpeningContext) data).isRequireKeyInMainHand();

        // Find the required keys, if there should be any required keys.
        // Make sure that it has the required keys though, or otherwise not open
        // it.
        keySlots = new HashMap<>();
        if (type.isKeyRequired()) {
            List<Key> keys = KeyFacade.getCrateKeys(type);
            if (keys.isEmpty()) {
                throw new CrateOpeningException(Translations.t("crate.no-linked-key")[0]);
            }

            // x numbers the keys from 1, so a virtual key's entry is stored under -x and can never
            // clash with an inventory slot index, which starts at 0.
            int x = 0;
            for (Key key : keys) {
                x++;
                if (missingKeys == 0) {
                    break;
                }

                // Virtual keys cover as much as they can of the shortfall. For example, with 3
                // keys required and 1 virtual key held, it records (-1, 1 key) and 2 are still
                // missing.
                if (key.isVirtual()) {
                    int virtualKeys = playerRecord.getVirtualKeys(key.getIdentifier());
                    int usedKeys = Math.min(virtualKeys, missingKeys);

                    missingKeys = Math.max(0, missingKeys - usedKeys);

                    keySlots.put(-x, new Pair<>(key, usedKeys));
                    continue;
                }

                // In main-hand mode only the held slot is checked for this key, and the inventory
                // scan is skipped. A held stack of 5 against 2 missing records 2 keys for that
                // slot.
                if (requireKeyInMainHand) {
                    ItemStack playerKey = player.getItemInHand();
                    int playerKeySlot = player.getInventory().getHeldItemSlot();

                    String keyId = KeyFacade.extractKey(playerKey);

                    if (keyId != null && keyId.equals(key.getIdentifier())) {
                        missingKeys = Math.max(0, missingKeys);
                        if (missingKeys - playerKey.getAmount() >= 0) {
                            keySlots.put(playerKeySlot, new Pair<>(key, playerKey.getAmount()));
                        } else {
                            keySlots.put(playerKeySlot, new Pair<>(key, missingKeys));
                        }

                        missingKeys = Math.max(0, missingKeys - playerKey.getAmount());
                    }

                    continue;
                }

                //Parse the player inventory for keys
                int i = -1;
                // The index tracks the slot position in getContents. Empty slots are skipped but
                // still counted, so the index stays a valid slot for getItem and setItem later.
                for (ItemStack content : player.getInventory().getContents()) {
                    i++;
                    if (content == null || content.getItemMeta() == null) {
                        continue;
                    }
                    String crateKey = KeyFacade.extractKey(content);
                    if (crateKey != null && crateKey.equals(key.getIdentifier())) {
                        missingKeys = Math.max(0, missingKeys);
                        // Each matching stack records the smaller of its size and the current
                        // shortfall. With 2 missing, a stack of 1 records 1 and a later stack of 5
                        // records 1. Any later match records 0, which leaves that stack unchanged
                        // when keys are taken.
                        if (missingKeys - content.getAmount() >= 0) {
                            keySlots.put(i, new Pair<>(key, content.getAmount()));
                        } else {
                            keySlots.put(i, new Pair<>(key, missingKeys));
                        }
                        missingKeys = Math.max(0, missingKeys - content.getAmount());
                    }
                }
            }

            // Inform the player in case there is no key in their possession
            // matching this crate
            if (missingKeys == requiredKeys) {
                String keysDisplays = keys.stream().map(key -> key.getFormattedDisplayName(player)).collect(Collectors.joining(", "));

                throw new CrateOpeningException(Translations.t("crate.no-key", "%key%", keysDisplays)[0]);
            }

            if (missingKeys > 0) {
                throw new CrateOpeningException(Translations.t("crate.no-keys")[0]);
            }
        }

        // Here the check uses the bare cooldown, without the extra second the hologram adds.
        long currentCooldown = playerRecord.getCrateCooldown(type.getIdentifier())
                + type.getOpenCooldownSeconds() * 1000L;

        if (System.currentTimeMillis() < currentCooldown) {
            double leftMillis = currentCooldown - System.currentTimeMillis();
            // The remaining time is rounded up to the next second: 2300 ms left is shown as 2 + 1
            // = 3 seconds.
            throw new CrateOpeningException(Translations.t("crate.cooldown-wait", "%cooldown%", Translations.formatTime((int) (leftMillis / 1000.0) + 1))[0]);
        }

        // Money is checked and taken only after every key and cooldown check has passed, so a
        // refused opening never charges. It is skipped when Vault is absent or the cost is not
        // positive.
        if (Crates.isVaultInstalled() && this.type.getOpenMoneyCost() > 0) {
            if (!VaultHook.hasMoney(player, type.getOpenMoneyCost())) {
                throw new CrateOpeningException(
                        Translations.t("crate.no-money", "%necessary_money%",
                                Constants.DECIMAL1_FORMAT.format(type.getOpenMoneyCost()))[0], false
                );
            }

            VaultHook.remMoney(player, type.getOpenMoneyCost());

            Translations.send(player, Translations.t("crate.money-used", "%money_consumed%",
                    Constants.DECIMAL1_FORMAT.format(type.getOpenMoneyCost()))[0]);
        }

        if (type.getOpenCooldownSeconds() > 0) {
            // The cooldown timestamp is stored only for types that have a cooldown, so
            // zero-cooldown crates record nothing per player.
            playerRecord.addCrateCooldown(type.getIdentifier(), System.currentTimeMillis());
        }

        // Here we already know if the player has the keys (if they are needed)
        // so the system will consume them if possible.
        if (type.isKeyRequired() && !keySlots.isEmpty()) {
            for (Map.Entry<Integer, Pair<Key, Integer>> entry : keySlots.entrySet()) {
                Key key = entry.getValue().first;
                int amount = entry.getValue().second;

                if (key.isVirtual()) {
                    playerRecord.setVirtualKeys(
                            key.getIdentifier(), Math.max(0, playerRecord.getVirtualKeys(key.getIdentifier()) - amount));
                    continue;
                }

                ItemStack item = player.getInventory().getItem(entry.getKey());
                if (item.getAmount() - amount <= 0) {
                    player.getInventory().setItem(entry.getKey(), new ItemStack(Material.AIR));
                } else {
                    item.setAmount(item.getAmount() - amount);
                }
            }
        }

        // The event is fired after keys and money are taken. Its result is not read, so the
        // session starts anyway.
        Bukkit.getPluginManager().callEvent(new CrateOpenEvent(this, player));

        CrateOpeningSession session = new CrateOpeningSession(this, data);
        session.load();

        // The session is loaded before it is registered. It is entered in both maps under the same
        // UUID, so tick and unload can later remove it from both.
        currentSessions.put(player.getUniqueId(), session);
        OPENING_SESSIONS.add(player.getUniqueId(), session);

        playerRecord.incrementOpenedCratesAmount(type.getIdentifier());
    }

    /**
     * Gets a list of rewards that the player can win for this crate,
     * respecting their restrictions and permissions.
     *
     * @return The available rewards for the player.
     */
    public List<? extends BaseReward> getAvailableRewards(Player player) {
        // Uses the cached data straight away, without a null check. openCrate only calls this
        // after making sure the player's record is cached.
        PlayerData playerData = getPlugin().getPlayersManager().getCachedDataNow(player);

        List<BaseReward> availableRewards = new ArrayList<>();

        for (CustomReward reward : type.getAvailableRewards()) {
            if (!reward.isValid()) {
                continue;
            }

            // No chance of showing them
            if (type.getRewardsMode() == RewardsMode.RANDOM && reward.getPercentage() == 0) {
                continue;
            }

            int winAmount = playerData.getRewardWinAmount(reward.getIdentifier());

            // A win limit of 0 means the reward can never be won.
            if (reward.getWinLimits() == 0) {
                continue;
            }

            boolean canWin = reward.getWinLimits() < 0 || winAmount < reward.getWinLimits();
            boolean isRestricted = reward.isRestricted(player);

            if (canWin && !isRestricted) {
                availableRewards.add(RewardFacade.wrap(reward));
            } else if (reward.getAlternative().isEnabled()) {
                CustomAlternativeReward alternative = reward.getAlternative();
                availableRewards.add(new WrappedReward(reward.getIdentifier() + "_alternative", alternative.getItem(),
                        alternative.isVirtual() ? new ArrayList<>() : Lists.newArrayList(new BaseItem[]{alternative.getItem()}),
                        alternative.getWinCommands(), reward.getPercentage(), alternative.isBroadcast(), true));
            }
        }

        return availableRewards;
    }

    public Block getBlock() {
        return location.getBlock();
    }

    /**
     * Returns the instance of the plugin.
     *
     * @return The instance of the plugin.
     */
    @Deprecated
    public PhoenixCrates getPlugin() {
        return manager.getPlugin();
    }

    /**
     * Returns the world the crate is in.
     *
     * @return The world the crate is in.
     */
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Sets the face in which the crate will be facing.
     *
     * @param face The face in which the crate will be facing.
     */
    public void setFacingDirection(FacingDirection face) {
        this.facingDirection = face;
        // Keeps the stored yaw in step with the facing before the display component updates, since
        // load reads the same yaw.
        this.location.setYaw((float) face.getDirection());
        this.displayComponent.update();
    }

    /**
     * Returns the block x position of the crate.
     *
     * @return The block x position of the crate.
     */
    public int getBlockX() {
        return this.location.getBlockX();
    }

    /**
     * Returns the block y position of the crate.
     *
     * @return The block y position of the crate.
     */
    public int getBlockY() {
        return this.location.getBlockY();
    }

    /**
     * Returns the block z position of the crate.
     *
     * @return The block z position of the crate.
     */
    public int getBlockZ() {
        return this.location.getBlockZ();
    }

    public void showHologram(Player player) {
        // With simultaneous openings only this player's view is toggled. Otherwise the whole
        // hologram is spawned, which changes it for every viewer.
        if (type.isSimultaneousOpeningsEnabled() && hologram.isSpawned()) {
            hologram.show(player);
        } else {
            hologram.spawn(getHologramLocation());
        }
    }

    public void hideHologram(Player player) {
        // Mirrors showHologram: per-player hiding with simultaneous openings, otherwise the
        // hologram is despawned for everyone.
        if (type.isSimultaneousOpeningsEnabled()) {
            hologram.hide(player);
        } else {
            hologram.despawn();
        }
    }

    /**
     * Gets the hologram location.
     *
     * @return The hologram location.
     */
    public Location getHologramLocation() {
        // Centres the hologram on the block and stacks its height from the display height, a 0.3
        // gap, the type's offset and 0.75 when a preview item is shown. For example 1.0 + 0.3 +
        // 0.2 + 0.75 puts it 2.25 blocks above the crate's y.
        return location.clone().add(0.5,
                displayComponent.getDisplayHeight() + 0.3 + type.getHologramOffset() + (type.isPreviewItemEnabled() ? 0.75 : 0),
                0.5);
    }

    /**
     * Loads all the stand by animations for the crate
     */
    private void loadStandByAnimations() throws Exception {
        // A new animation object is built on each call, so reload drops the old effects instead of
        // adding to them.
        this.idleAnimation = new IdleCrateAnimation(this);
        for (IdleEffect effect : type.getIdleEffects()) {
            this.idleAnimation.addEffect(IdleEffectAnimation.createEffect(idleAnimation, effect));
        }
    }

    public CratesManager getManager() {
        return manager;
    }

    @Override
    public CrateType getType() {
        return this.type;
    }

    @Override
    public Location getLocation() {
        return this.location;
    }

    public FacingDirection getFacingDirection() {
        return this.facingDirection;
    }

    public EngineDisplayComponent getDisplayComponent() {
        return this.displayComponent;
    }

    public Hologram getHologram() {
        return this.hologram;
    }

    public PreviewItem getPreviewItem() {
        return previewItem;
    }

    public IdleCrateAnimation getIdleAnimation() {
        return this.idleAnimation;
    }

    public Map<UUID, CrateOpeningSession> getCurrentSessions() {
        // Returns the live map that tick and openCrate change, not a copy.
        return this.currentSessions;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public int getDelta() {
        return this.delta;
    }

    public Task getTask() {
        return task;
    }
}
