/*
 * Delivers a player's interaction with a fake entity, given by entity id, interaction kind and
 * hand, to Bukkit listeners as an event. Each `callEvent` overload compares the calling thread
 * with the event's async flag: when they match it fires at once, otherwise it moves the call to
 * the right thread through a scheduler. Bukkit's plugin manager rejects async events fired on the
 * main thread and sync events fired off it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class AsyncPlayerInteractFakeEntityEvent extends Event {

    /**
     * Bukkit finds listeners through the static `getHandlerList`, and `getHandlers` returns the
     * same shared list.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final int entityId;
    private final FakeInteract interact;
    private final FakeHand hand;

    public AsyncPlayerInteractFakeEntityEvent(Player player, int entityId, FakeInteract interact, FakeHand hand) {
        // Passing true marks the event asynchronous, so `isAsynchronous()` is true for every
        // instance made by this constructor.
        super(true);
        this.player = player;
        this.entityId = entityId;
        this.interact = interact;
        this.hand = hand;
    }

    @Override
    public HandlerList getHandlers()
    {
        return handlers;
    }

    public static HandlerList getHandlerList()
    {
        return handlers;
    }

    public void callEvent(ServerPlugin plugin) {
        // A disabled plugin cannot schedule tasks, so the event is dropped. The scheduled lambdas
        // check again because the plugin may be disabled before they run.
        if (!plugin.isEnabled()) {
            return;
        }
        if (Bukkit.isPrimaryThread()) {
            if (isAsynchronous()) {
                plugin.getScheduler().runAsync(() -> {
                    if (plugin.isEnabled()) {
                        Bukkit.getPluginManager().callEvent(this);
                    }
                });
            }
            else {
                Bukkit.getPluginManager().callEvent(this);
            }
        }
        else {
            if (isAsynchronous()) {
                Bukkit.getPluginManager().callEvent(this);
            }
            else {
                plugin.getScheduler().runSync(() -> {
                    if (plugin.isEnabled()) {
                        Bukkit.getPluginManager().callEvent(this);
                    }
                });
            }
        }
    }

    /**
     * The same as callEvent(ServerPlugin) for a plain Bukkit plug-in: the hop between threads goes
     * through the Bukkit scheduler.
     */
    public void callEvent(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // The thread is wrong in two cases: on the main thread with an async event, or off it with
        // a sync event. For example, on the main thread with this async event, true == true, so
        // the call goes to `runTaskAsynchronously`.
        if (Bukkit.isPrimaryThread() == isAsynchronous()) {
            Runnable call = () -> {
                if (plugin.isEnabled()) {
                    Bukkit.getPluginManager().callEvent(this);
                }
            };
            if (isAsynchronous()) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, call);
            } else {
                Bukkit.getScheduler().runTask(plugin, call);
            }
        } else {
            Bukkit.getPluginManager().callEvent(this);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public int getEntityId() {
        return entityId;
    }

    public FakeInteract getInteract() {
        return interact;
    }

    public FakeHand getHand() {
        return hand;
    }

    public enum FakeInteract {
        ATTACK,
        INTERACT,
        INTERACT_AT,
    }

    public enum FakeHand {
        MAIN_HAND,
        OFF_HAND,
    }

}
