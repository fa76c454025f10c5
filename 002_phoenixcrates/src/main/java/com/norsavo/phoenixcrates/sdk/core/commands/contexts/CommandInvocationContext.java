/*
 * Mutable holder for one command invocation: the manager, the command, the label used, the issuing
 * actor and the argument list. Lombok generates a getter and setter for every field, so a handler
 * can replace any of them after construction. The constructor stores the argument list as given.
 */
package com.norsavo.phoenixcrates.sdk.core.commands.contexts;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommand;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommandManager;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandInvocationContext implements InvocationContext {

    private PluginCommandManager manager;
    private PluginCommand command;
    private String label;
    private Actor issuer;
    private List<String> args;

    public CommandInvocationContext(PluginCommandManager manager, PluginCommand command, String label, Actor issuer, List<String> args) {
        this.manager = manager;
        this.command = command;
        this.label = label;
        this.issuer = issuer;
        this.args = args;
    }
}
