// Stand-in for the BetterModel API: fired when BetterModel has (re)loaded its models.
package kr.toxicity.model.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PluginEndReloadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
