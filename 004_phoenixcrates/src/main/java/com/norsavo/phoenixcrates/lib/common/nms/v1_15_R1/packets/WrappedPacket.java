/*
 * Base for the packet wrappers: a subclass supplies an NMS packet through getPacket, and
 * sendPacket writes it to one player's connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_15_R1.Packet;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * getPacket is called on every send. The player must be a CraftPlayer, or the cast throws
     * ClassCastException.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
