/*
 * Base of the v1_9_R2 packet wrappers. Each subclass builds its NMS packet in its constructor and
 * returns it from getPacket, and sendPacket writes that packet to one player's connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_9_R2.Packet;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract net.minecraft.server.v1_9_R2.Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
