/*
 * Base for platform command managers. It holds the owning plugin, the live list of registered
 * commands, and the resolver registry that PluginCommand consults to turn argument tokens into
 * typed parameter values. Subclasses supply registration and removal.
 */
package com.norsavo.phoenixcrates.sdk.core.commands;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.CommandManager;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.CommandResolvers;
import com.norsavo.phoenixcrates.sdk.core.internal.DefaultCommandResolvers;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginCommandManager<T extends PluginCommand> implements CommandManager {
    protected final Plugin plugin;
    protected final List<T> registeredCommands = new ArrayList<>();

    protected CommandResolvers resolvers;

    public PluginCommandManager(Plugin plugin) {
        this.plugin = plugin;
        // Defaults to a DefaultCommandResolvers bound to this manager.
        this.resolvers = new DefaultCommandResolvers(this);
    }

    @Override
    public DefaultCommandResolvers getResolvers() {
        // Casts the stored registry, so after setResolvers is given any other CommandResolvers
        // type this call throws ClassCastException.
        return (DefaultCommandResolvers) resolvers;
    }

    public abstract boolean registerCommand(T command, boolean permissionAlias);

    public abstract boolean unregisterCommand(T command);

    public List<String> getCommandNames() {
        throw new NotImplementedException();
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public List<T> getRegisteredCommands() {
        // Returns the live list, not a copy.
        return registeredCommands;
    }

    public void setResolvers(CommandResolvers resolvers) {
        this.resolvers = resolvers;
    }
}
