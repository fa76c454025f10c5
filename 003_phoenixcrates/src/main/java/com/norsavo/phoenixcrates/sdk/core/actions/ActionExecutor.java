/*
 * Bundles the action being run with the plugin and actor, as the single argument passed to
 * Action.execute; all three are fixed at construction.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

public class ActionExecutor {

    private final Action action;
    private final Plugin plugin;
    private final Actor actor;

    public Action getAction() {
        return this.action;
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public Actor getActor() {
        return this.actor;
    }

    public ActionExecutor(Action action, Plugin plugin, Actor actor) {
        this.action = action;
        this.plugin = plugin;
        this.actor = actor;
    }
}
