/*
 * Holds the action being run, plus the plugin and actor it runs for; ActionsFacade builds one for
 * each execute call and passes it in.
 */
package com.norsavo.phoenixcrates.sdk.core.actions;

import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.plugin.Plugin;

import lombok.Getter;

@Getter
public class ActionExecutor {
    private final Action action;
    private final Plugin plugin;
    private final Actor actor;

    public ActionExecutor(Action action, Plugin plugin, Actor actor) {
        this.action = action;
        this.plugin = plugin;
        this.actor = actor;
    }
}
