/*
 * Bridges one plugin command to Bukkit: the manager calls register with the Bukkit Command it
 * builds, and that Command forwards execute and tabComplete here. Each call wraps the sender in a
 * CommandActor and the raw arguments in a CommandInvocationContext, then hands it to the shared
 * PluginCommand logic. Parsing, validation and context failures become translated messages sent
 * back to the sender.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommand;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.CommandInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.actor.CommandActor;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class ServerCommand extends PluginCommand {

    /**
     * The Bukkit command bound by register; null while unbound.
     */
    private Command registeredCommand;

    public ServerCommand(String name) {
        super(name);
    }

    public ServerCommand(String name, String... aliases) {
        super(name, aliases);
    }

    public void register(Command bukkitCommand) {
        // Refuses a second bind, so one ServerCommand maps to at most one Bukkit command.
        Validate.isTrue(registeredCommand == null, "Command is already registered");
        this.registeredCommand = bukkitCommand;
    }

    public void unregister(Command bukkitCommand) {
        // Passes when nothing is bound or the given command is the bound one; in both cases the
        // binding is cleared afterwards.
        Validate.isTrue(registeredCommand == null || registeredCommand.equals(bukkitCommand), "Command is not registered in this manager");
        this.registeredCommand = null;
    }

    public boolean execute(ServerCommandManager manager, CommandSender commandSender, String label, String[] args) {
        Actor issuer;
        issuer = new CommandActor(commandSender);

        CommandInvocationContext context = new CommandInvocationContext(manager, this, label, issuer, Arrays.asList(args));

        // Parsing and validation errors are wrapped with CommandTranslationKeys.error before
        // translation, while context errors are translated as they come.
        try {
            super.execute(context);
        } catch (ParameterParsingException ex) {
            commandSender.sendMessage(
                    manager.getTranslationsProvider().translate(CommandTranslationKeys.error(ex.getTranslation()))
            );
        } catch (ParameterValidationException ex) {
            commandSender.sendMessage(
                    manager.getTranslationsProvider().translate(CommandTranslationKeys.error(ex.getTranslation()))
            );
        } catch (CommandContextException ex) {
            commandSender.sendMessage(
                    manager.getTranslationsProvider().translate(ex.getTranslation())
            );
        }

        // Returns true even when an error was caught and reported; exceptions of other types are
        // not caught here and propagate to the caller.
        return true;
    }

    public List<String> tabComplete(ServerCommandManager manager, CommandSender commandSender, String label, String[] args) {
        Actor issuer;
        issuer = new CommandActor(commandSender);

        CommandInvocationContext context = new CommandInvocationContext(manager, this, label, issuer, Arrays.asList(args));

        return super.tabComplete(context);
    }

    public Command getRegisteredCommand() {
        return registeredCommand;
    }

}
