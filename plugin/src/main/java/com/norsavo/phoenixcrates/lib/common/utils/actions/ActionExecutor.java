package com.norsavo.phoenixcrates.lib.common.utils.actions;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import org.bukkit.entity.Player;

/**
 * What an action runs for: the action, the owning plugin and the player.
 */
public class ActionExecutor {

    private final Action action;
    private final Plugin plugin;
    private final Player player;

    public ActionExecutor(Action action, Plugin plugin, Player player) {
        this.action = action;
        this.plugin = plugin;
        this.player = player;
    }

    public Action getAction() {
        return action;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Player getPlayer() {
        return player;
    }
}
