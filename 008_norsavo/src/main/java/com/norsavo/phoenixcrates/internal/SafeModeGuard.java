/*
 * While safe mode is on, this listener stops players from using or breaking placed crates.
 * `enable` reads every crate position from locations.yml into `crateBlocks`. It then registers
 * this listener and a `CrateProtectionListener` that reads the same index through lambdas.
 * Interact and break events on an indexed block are cancelled, and the player gets a message that
 * is throttled per player. Admins get a reminder of the license problem, both when safe mode
 * starts and when they join. `disable` unregisters both listeners and clears all state, and a
 * later `enable` sets everything up again.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.configurations.crates.CratesLocationsConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.listeners.CrateProtectionListener;
import com.norsavo.phoenixcrates.managers.crates.CrateBlockIndex;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Blocks using and breaking placed crates while safe mode is active.
 * Placed crates remain visible, but using/breaking them shows an explicit limited
 * mode message.
 */
public final class SafeModeGuard implements Listener {

    /**
     * The permission that decides who gets the license reminder, both at enable time and on join.
     */
    public static final String ADMIN_PERMISSION = "phoenixcrates.admin";

    /**
     * Per-player throttle for the locked message: a click at 0 ms sends it, one at 1500 ms is
     * silent, and one at 2100 ms sends it again.
     */
    private static final long MESSAGE_COOLDOWN_MILLIS = 2000L;

    private final PhoenixCrates plugin;
    /**
     * A non-null value marks a crate block. The protection listener sees reloads because its
     * lambdas read this same instance.
     */
    private final CrateBlockIndex<Boolean> crateBlocks = new CrateBlockIndex<>();
    /**
     * Time in epoch milliseconds of the last locked message sent to each player, keyed by UUID. It
     * is a concurrent map and is emptied only by `disable`.
     */
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();
    private CrateProtectionListener protection;
    /**
     * Keeps repeated `enable` calls from registering the listeners twice.
     */
    private boolean enabled;

    public SafeModeGuard(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Reloads the locations index on every call. The first call also registers the
     * blocking listeners (interact/break + the crate protection listener) and reminds
     * the admins who are already online.
     */
    public void enable() {
        // The index is reloaded before the early return, so calling `enable` again refreshes the
        // locations.
        loadCrateBlocks();
        if (enabled) return;
        enabled = true;
        // Gets a membership test per location and an any-crates check, both backed by
        // `crateBlocks`.
        protection = new CrateProtectionListener(
                plugin,
                l -> crateBlocks.get(l) != null,
                crateBlocks::hasAny,
                null);
        plugin.getEventBus().registerListener(this);
        plugin.getEventBus().registerListener(protection);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(ADMIN_PERMISSION)) {
                Crates.getScheduler().runSync(player, () -> remindAdmin(player));
            }
        }
    }

    /**
     * Unregisters both listeners and empties every index.
     */
    public void disable() {
        if (!enabled) return;
        enabled = false;
        plugin.getEventBus().unregisterListener(this);
        if (protection != null) {
            plugin.getEventBus().unregisterListener(protection);
            protection = null;
        }
        crateBlocks.clear();
        lastMessage.clear();
    }

    private void loadCrateBlocks() {
        // Clearing first means a failed read leaves the index empty, so no crate is blocked until
        // the next successful load.
        crateBlocks.clear();
        try {
            CratesLocationsConfiguration locations = new CratesLocationsConfiguration();
            new ConfigurationWorker(plugin, locations, null, "locations.yml").load();
            // Every crate's list of locations is flattened into the single index.
            for (List<CrateLocation> entries : locations.getLocations().values()) {
                for (CrateLocation location : entries) {
                    crateBlocks.add(location.getWorld(), location.getX(), location.getY(), location.getZ(), Boolean.TRUE);
                }
            }
        } catch (Exception ex) {
            Crates.getLogger().warn("Could not read locations.yml for the limited mode, so placed crates are not protected until the license is valid again: " + ex.getMessage());
            Crates.getLogger().debug("locations.yml read failure", ex);
        }
    }

    /**
     * LOW priority cancels before later handlers run, and `ignoreCancelled` skips events that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        // Only left and right clicks on a block are blocked; physical actions pass through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) return;
        if (crateBlocks.get(event.getClickedBlock()) == null) return;
        event.setCancelled(true);
        tell(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (crateBlocks.get(event.getBlock()) == null) return;
        event.setCancelled(true);
        tell(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission(ADMIN_PERMISSION)) return;
        // The reminder is delayed by 60 in the scheduler's delay units, after join handling
        // finishes.
        Crates.getScheduler().runSync(player, () -> remindAdmin(player), 60L);
    }

    private void tell(Player player) {
        long now = System.currentTimeMillis();
        Long last = lastMessage.get(player.getUniqueId());
        // Within 2000 ms of the last message, the event is still cancelled but nothing is sent.
        if (last != null && now - last < MESSAGE_COOLDOWN_MILLIS) return;
        lastMessage.put(player.getUniqueId(), now);
        Translations.send(player, Translations.t("safe-mode.open-locked"));
    }

    private void remindAdmin(Player player) {
        // Checked again at run time because the player may have left, or safe mode may have ended,
        // during the delay.
        if (!player.isOnline() || !plugin.isSafeMode()) return;
        Translations.send(player, Translations.t("safe-mode.admin-join", "%reason%", plugin.getPlatform().describeLicenseProblem()));
    }
}
