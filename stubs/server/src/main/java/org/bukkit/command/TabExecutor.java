// Stand-in for the Bukkit API: both executor and tab completer.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
