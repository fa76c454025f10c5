/*
 * Base for the packet wrappers, where each subclass supplies its NMS packet through getPacket.
 * sendPacket casts the Bukkit Player to CraftPlayer and passes the packet to getHandle().b.a.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }
}
