/*
 * Something that can be sent to one player; the varargs and collection overloads just loop and
 * call the single-player method.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.bukkit.entity.Player;

public interface FakePacket {

    void sendPacket(Player player);

    default void sendPacket(Player... players){
        for(Player player : Arrays.asList(players)){
            this.sendPacket(player);
        }
    }

    default void sendPacket(Collection<Player> players){
        // Loops over a copy, so the caller's collection may change during sending.
        for(Player player : new ArrayList<>(players)){
            this.sendPacket(player);
        }
    }

}
