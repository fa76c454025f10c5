/*
 * Base for the packet wrappers: each subclass supplies getPacket, and sendPacket hands that packet
 * to one player's server-side handle.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * The player must be a CraftPlayer, or the cast throws ClassCastException; getPacket is called
     * on each send.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }
}
