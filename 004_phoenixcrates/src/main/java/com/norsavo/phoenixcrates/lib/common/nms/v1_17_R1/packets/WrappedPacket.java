/*
 * Acts as the base for the packet wrappers: each subclass supplies an NMS packet through
 * getPacket. sendPacket delivers that packet through sendPacket on the b field of the player's
 * CraftPlayer handle, so the player must be a CraftPlayer or the cast throws ClassCastException.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.sendPacket(getPacket());
    }
}
