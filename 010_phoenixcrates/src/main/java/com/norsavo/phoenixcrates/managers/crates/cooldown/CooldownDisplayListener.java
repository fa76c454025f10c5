/*
 * Removes a player from every crate's overhead cooldown display when they quit, change world or
 * die. All three handlers share one helper that walks the crates held by the manager and asks each
 * display that is showing the player to forget them. Only death passes true for suppressReEntry.
 */
package com.norsavo.phoenixcrates.managers.crates.cooldown;

import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Drops a player from every crate's overhead cooldown display on logout, a
 * world change or death.
 *
 * <p>Death forgets with {@code suppressReEntry} set.
 */
public class CooldownDisplayListener implements Listener {

    private final CratesManager manager;

    public CooldownDisplayListener(CratesManager manager) {
        this.manager = manager;
    }

    /**
     * MONITOR priority makes this run after every other handler for the event, so the player is
     * dropped only once the event's outcome is settled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        forget(event.getPlayer(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        forget(event.getPlayer(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        forget(event.getEntity(), true);
    }

    /**
     * Loops over a copy of the crate values so that a forget call which changes the manager's
     * crate map cannot disturb the loop. Crates with no display, or whose display is not showing
     * this player, are skipped.
     */
    private void forget(Player player, boolean suppressReEntry) {
        for (Crate crate : new ArrayList<>(manager.getCrates().values())) {
            CrateCooldownDisplay display = crate.getCooldownDisplay();
            if (display != null && display.isShowing(player.getUniqueId())) {
                display.forget(player, suppressReEntry);
            }
        }
    }
}
