// Stand-in for the MythicMobs API: fired for a drop line whose type MythicMobs does not know, so another plug-in can
// register a drop for it.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.drops.Drop;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicDropLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final String dropName;
    private final MythicLineConfig config;
    private Drop drop;

    public MythicDropLoadEvent(String dropName, MythicLineConfig config) {
        this.dropName = dropName;
        this.config = config;
    }

    /** The drop type: the line's first word, e.g. "pcrates:key". */
    public String getDropName() {
        return dropName;
    }

    /** The line being loaded. */
    public MythicLineConfig getContainer() {
        return config;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(Drop drop) {
        this.drop = drop;
    }

    /** The drop a listener registered, or null. */
    public Drop getDrop() {
        return drop;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
