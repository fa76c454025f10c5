/*
 * Bridges the plugin's generic event bus onto the Bukkit plugin manager. Each subscribe call
 * registers its handler as an executor against one private, empty listener object, so shutdown can
 * drop all of them with a single unregisterAll call on that object. Listener classes passed to
 * registerListener are not covered by shutdown and must be removed with unregisterListener.
 * trigger fires Bukkit events on the server's main thread.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.eventbus;

import com.norsavo.phoenixcrates.api.sdk.plugin.eventbus.EventBus;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class ServerEventBus implements EventBus {

    private final ServerPlugin plugin;

    /**
     * Owner key for every subscribe registration; it declares no handler methods of its own.
     */
    private final EventBusListener listener = new EventBusListener();

    public ServerEventBus(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {}

    public void shutdown() {
        HandlerList.unregisterAll(listener);
    }

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin.getOriginal());
    }

    public void unregisterListener(Listener listener) {
        HandlerList.unregisterAll(listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void subscribe(Class<T> eventClass, Consumer<T> handler) {
        Validate.isTrue(Event.class.isAssignableFrom(eventClass), "Event is not bukkit");
        // Each call adds another executor at NORMAL priority, so subscribing the same handler
        // twice makes it run twice per event.
        Bukkit.getPluginManager().registerEvent((Class<? extends Event>) eventClass, listener, EventPriority.NORMAL, (listener, event) -> handler.accept((T) event), this.plugin.getOriginal());
    }

    @Override
    public void trigger(Object event) {
        Validate.isTrue(event instanceof Event, "Event is not bukkit");

        // Off the main thread, the call is handed to runTask, so handlers run on a later server
        // tick and trigger returns before any of them has run.
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getPluginManager().callEvent((Event) event);
        } else {
            Bukkit.getScheduler().runTask(plugin.getOriginal(), () -> {
                Bukkit.getPluginManager().callEvent((Event) event);
            });
        }
    }

    private static class EventBusListener implements Listener {}
}
