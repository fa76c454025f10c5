/*
 * Base for the wrapped packets: each subclass supplies one NMS packet, and sendPacket delivers it
 * straight to a player's connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_16_R3.Packet;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();

    /**
     * The player must be a CraftPlayer; the same packet object can be sent to many players.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(this.getPacket());
    }
}
