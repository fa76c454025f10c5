package com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * The players a command parameter names: one player, or every online player for "*" or "all".
 */
public class Players extends ArrayList<Player> {

    public Players(Collection<? extends Player> players) {
        super(players);
    }
}
