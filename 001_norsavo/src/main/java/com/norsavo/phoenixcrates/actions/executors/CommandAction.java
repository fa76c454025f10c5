/*
 * Runs a configured command, either from the server console or as the player, chosen by argument 0
 * with the command text in argument 1.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.Bukkit;

public class CommandAction extends Action {
    public CommandAction(String[] arguments) {
        super("COMMAND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // A leading slash is stripped so both targets get the same text, for example "/give
        // %player% diamond" becomes "give %player% diamond".
        String command = getArgument(1).startsWith("/") ? getArgument(1).substring(1) : getArgument(1);
        command = command.replace("%player%", executor.getPlayer().getName());

        // The target is matched ignoring case, so "Console" works; any other value throws
        // IllegalArgumentException.
        switch (getArgument(0).toLowerCase()) {
            case "console":
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                break;
            case "player":
                // The slash is added back because chat text that starts with "/" is run as a
                // command by the player.
                executor.getPlayer().chat("/" + command);
                break;
            default:
                throw new IllegalArgumentException("Unknown command target: " + getArgument(0));
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<console/player>; <command>";
    }

    public enum CommandType {
        CONSOLE,
        PLAYER
    }
}
