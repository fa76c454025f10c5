// Stand-in for the Bukkit API: the listeners registered for one event class.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(RegisteredListener listener) {
        // Adds the listener even when it is already in the list, so it would be called twice;
        // Bukkit throws IllegalStateException for a listener registered twice at the same
        // priority.
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.removeIf(r -> r.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        listeners.removeIf(r -> r.getPlugin() == plugin);
    }

    /** The listeners in call order (by priority, then registration order). */
    public RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        return sorted.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) list.unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) list.unregister(plugin);
    }

    public static void unregisterAll() {
        for (HandlerList list : ALL) list.listeners.clear();
    }
}
