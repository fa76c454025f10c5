/*
 * Adds Bukkit resolvers to the default set, so command parameters typed as Player or Players are
 * filled from the next argument. Each resolver pops exactly one argument from the stack.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import com.norsavo.phoenixcrates.sdk.core.internal.DefaultCommandResolvers;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BukkitCommandResolvers extends DefaultCommandResolvers {

    public BukkitCommandResolvers(ServerCommandManager manager) {
        super(manager);

        // Looks up an online player by the popped name; an unknown name yields null rather than an
        // error.
        registerResolver(Player.class, (c, stack) -> {
            String nextArg = stack.pop();
            return Bukkit.getPlayer(nextArg);
        });

        registerResolver(Players.class, (context, stack) -> {
            String argument = stack.pop();
            // Matching ignores case, so "ALL", "all" and "*" all select every online player.
            switch (argument.toLowerCase()) {
                case "all":
                case "*":
                    return new Players(Bukkit.getOnlinePlayers());
                default:
                    Player player = Bukkit.getPlayer(argument);
                    if (player == null) {
                        return null;
                    }
                    return new Players(Collections.singletonList(player));
            }
        });
    }
}
