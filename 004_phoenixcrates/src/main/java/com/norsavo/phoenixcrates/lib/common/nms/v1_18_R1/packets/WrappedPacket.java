/*
 * Base class for the packet wrappers: each subclass stores one NMS packet and returns it from
 * getPacket, and sendPacket delivers it to one player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * The player must be a CraftPlayer, or the cast throws. The same stored packet is sent again
     * on every call.
     */
    @Override
    public void sendPacket(Player player) {
        // Sends the packet through the player's connection
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }
}
