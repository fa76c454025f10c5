/*
 * Shared tab-completion sources: names of online players, and the fixed pair "y" and "n".
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TabCompletes {

    public static TabCompletion<NodeInvocationContext> ONLINE_PLAYERS = (context) -> {
        // When the issuer is a player, names that player cannot see are dropped; the console and
        // any other sender get every online name.
        Object sender = context.getIssuer().raw();
        if (sender instanceof Player) {
            Player player = (Player) sender;
            return Bukkit.getOnlinePlayers().stream()
                    .filter(player::canSee)
                    .map(OfflinePlayer::getName)
                    .collect(Collectors.toList());
        }

        return Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .collect(Collectors.toList());
    };

    /**
     * Always offers the same two entries.
     */
    public static TabCompletion<NodeInvocationContext> BOOLEAN = (context) -> Arrays.asList("y", "n");

}
