/*
 * Base of every packet wrapper. A subclass supplies the NMS packet, and sendPacket delivers it to
 * one player through that player's server-side connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_12_R1.Packet;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    
    public abstract Packet<?> getPacket();
    
    /**
     * The cast requires a CraftPlayer; any other Player implementation throws ClassCastException
     * here.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
