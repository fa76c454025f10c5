/*
 * Base of the 1.13 packet wrappers: each subclass supplies its NMS packet through getPacket, and
 * sendPacket casts the Bukkit player to CraftPlayer and writes the packet on its connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_13_R2.Packet;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

@SuppressWarnings("Duplicates")
public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }

}
