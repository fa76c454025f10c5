/*
 * Puts plugin commands straight into the server's SimpleCommandMap, reached by reflection in init,
 * and takes them out again by editing that map's knownCommands table. init must run before
 * registerCommand or unregisterCommand, as both use the reflected fields. Each registration wraps
 * the ServerCommand in an anonymous Bukkit Command that calls back into it with this manager, and
 * tracks it in registeredCommands under a lock.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommandManager;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.SimplePluginManager;

public class ServerCommandManager extends PluginCommandManager<ServerCommand> {

    /**
     * The server's command map, read from the plugin manager's private commandMap field; null
     * until init runs.
     */
    private SimpleCommandMap bukkitCommandMap;

    /**
     * Live knownCommands table of the command map, with entries keyed as label or prefix:label;
     * stays an empty HashMap if reflection on it fails.
     */
    private Map<String, Command> bukkitKnownCommands;

    public ServerCommandManager(ServerPlugin plugin) {
        super(plugin);
        this.setResolvers(new BukkitCommandResolvers(this));
    }

    @Override
    public void init() throws Exception {
        // The cast requires the server's plugin manager to be a SimplePluginManager; otherwise
        // init throws ClassCastException.
        SimplePluginManager pluginManager = (SimplePluginManager) Bukkit.getServer().getPluginManager();

        Field f = SimplePluginManager.class.getDeclaredField("commandMap");
        f.setAccessible(true);

        this.bukkitCommandMap = (SimpleCommandMap) f.get(pluginManager);
        this.bukkitKnownCommands = new HashMap<>();

        // A failure here is only logged, leaving the empty map, so later removals find nothing
        // instead of throwing.
        try {
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            this.bukkitKnownCommands = (Map<String, Command>) field.get(bukkitCommandMap);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            this.plugin.getLogger().error("Failed to access knownCommands via reflection", e);
        }

    }

    @Override
    public void load() throws Exception {

    }

    @Override
    public void unload() throws Exception {

    }

    @Override
    public void reload() throws Exception {

    }

    @Override
    public List<String> getCommandNames() {
        // Flattens each registered command into its name followed by its aliases; name "crate"
        // with alias "c" gives ["crate", "c"].
        return this.registeredCommands.stream().flatMap(c ->
                Stream.concat(
                        Stream.of(c.getName()),
                        c.getAliases().stream()
                )
        ).collect(Collectors.toList());
    }

    @Override
    public boolean registerCommand(ServerCommand command, boolean enabled) {
        // Lowercased, trimmed plugin name used as the namespace; a plugin named "MyPlugin" gets
        // "myplugin:crate" besides "crate".
        String fallbackPrefix = this.plugin.getName().toLowerCase().trim();
        Command bukkitCommand = new Command(command.getName(), command.getDescription(), "/", command.getAliases()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                return command.execute(ServerCommandManager.this, sender, label, args);
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
                return command.tabComplete(ServerCommandManager.this, sender, alias, args);
            }
        };

        // Binding first means an already bound ServerCommand throws here, before it is tracked or
        // put into the map.
        command.register(bukkitCommand);

        synchronized (this.registeredCommands) {
            this.registeredCommands.add(command);
        }

        // A disabled command is still tracked and bound but kept out of the command map; a failed
        // map registration only logs a warning and the method still returns true.
        if (enabled) {
            boolean registered = this.bukkitCommandMap.register(fallbackPrefix, bukkitCommand);
            if (!registered) {
                this.plugin.getLogger().warn("Command \"" + command.getName() + "\" not registered correctly");
            }
        }

        command.setEnabled(enabled);

        return true;
    }

    @Override
    public boolean unregisterCommand(ServerCommand command) {
        Validate.notNull(command.getRegisteredCommand(), "Command is not registered");
        Command bukkitCommand = command.getRegisteredCommand();
        // Only enabled commands were put in the command map, so only they have entries to remove.
        if (command.isEnabled()) {
            String fallbackPrefix = this.plugin.getName().toLowerCase().trim();

            String label = bukkitCommand.getLabel().toLowerCase(Locale.ENGLISH).trim();
            // Removes "prefix:label" and, for the main label only, the bare label if it still maps
            // to this very command, so another plugin's command of the same name stays in place.
            unregister(label, bukkitCommand, false, fallbackPrefix);

            for (String string : bukkitCommand.getAliases()) {
                unregister(string, bukkitCommand, true, fallbackPrefix);
            }

            bukkitCommand.unregister(this.bukkitCommandMap);
        }

        command.unregister(bukkitCommand);

        synchronized (this.registeredCommands) {
            this.registeredCommands.remove(command);
        }

        return true;
    }

    private synchronized boolean unregister(String label, Command command, boolean isAlias, String fallbackPrefix) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        boolean removed = this.bukkitKnownCommands.remove(fallbackPrefix + ":" + label) != null;
        if (!isAlias) {
            if (this.bukkitKnownCommands.get(label) == command) {
                this.bukkitKnownCommands.remove(label);
            }
        }
        return removed;
    }


    public SimpleCommandMap getBukkitCommandMap() {
        return bukkitCommandMap;
    }

    public Map<String, Command> getBukkitKnownCommands() {
        return bukkitKnownCommands;
    }


}
