/*
 * Carries one invocation of a PluginCommand before a node is chosen: the manager, command, label,
 * issuer and raw arguments, all replaceable through setters. PluginCommand reads args.get(0) as
 * the node name and treats the rest as that node's parameter tokens.
 */
package com.norsavo.phoenixcrates.sdk.core.commands.contexts;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommand;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommandManager;

import java.util.List;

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
        // Stores the list as given; PluginCommand copies from it rather than changing it.
        this.args = args;
    }
    @Override
    public PluginCommandManager getManager() {
        return this.manager;
    }

    @Override
    public PluginCommand getCommand() {
        return this.command;
    }

    @Override
    public String getLabel() {
        // PluginCommand shows this label, prefixed with a slash, in its unknown-command message.
        return this.label;
    }

    @Override
    public Actor getIssuer() {
        return this.issuer;
    }

    public List<String> getArgs() {
        return this.args;
    }

    public void setManager(PluginCommandManager manager) {
        this.manager = manager;
    }

    public void setCommand(PluginCommand command) {
        this.command = command;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIssuer(Actor issuer) {
        this.issuer = issuer;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }
}
