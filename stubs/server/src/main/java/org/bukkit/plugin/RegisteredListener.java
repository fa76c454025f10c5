// Stand-in for the Bukkit API: one registration of a listener for an event class.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventPriority priority;
    private final Plugin plugin;
    private final EventExecutor executor;
    private final boolean ignoreCancelled;
    private final Class<? extends Event> eventClass;

    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin,
                              boolean ignoreCancelled, Class<? extends Event> eventClass) {
        this.listener = listener;
        this.priority = priority;
        this.plugin = plugin;
        this.executor = executor;
        this.ignoreCancelled = ignoreCancelled;
        this.eventClass = eventClass;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public boolean isIgnoringCancelled() {
        return ignoreCancelled;
    }

    /** Calls the listener unless the event is of another class or is cancelled and this listener ignores cancelled events. */
    public void callEvent(Event event) throws EventException {
        if (!eventClass.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) return;
        executor.execute(listener, event);
    }
}
