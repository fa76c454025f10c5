/*
 * Base for packet wrappers: subclasses supply the NMS packet through getPacket. sendPacket casts
 * the Bukkit player to CraftPlayer and pushes the packet through that player's server connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_11_R1.Packet;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
