/*
 * Runs a configured command either from the console or as the player. Argument 0 picks the target,
 * matched without regard to case. Argument 1 is the command text: a leading slash is removed and
 * %player% is replaced with the executing player's name. The command is then handed to the plugin
 * scheduler instead of running inline.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandAction extends Action {

    public CommandAction(String[] arguments) {
        super("COMMAND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // Removes one leading slash, so "/give %player% diamond" becomes "give %player% diamond"
        // for console dispatch.
        String command = getArgument(1).startsWith("/") ? getArgument(1).substring(1) : getArgument(1);
        command = command.replace("%player%", executor.getPlayer().getName());

        switch (getArgument(0).toLowerCase()) {
            case "console":
                // Copied into a local variable that is never reassigned so the lambda can capture
                // it, because command was reassigned above.
                String consoleCommand = command;
                Crates.getScheduler().execute(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCommand));
                break;
            case "player":
                Player player = executor.getPlayer();
                String playerCommand = command;
                // Uses the scheduler overload bound to the player and puts the slash back, since
                // player chat only runs a command when it starts with "/".
                Crates.getScheduler().execute(player, () -> player.chat("/" + playerCommand));
                break;
            default:
                // Any target other than console or player throws IllegalArgumentException, not
                // ActionExecutionException.
                throw new IllegalArgumentException("Unknown command target: " + getArgument(0));
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<console/player>; <command>";
    }

    public enum CommandType {
        CONSOLE, PLAYER;
    }
}
