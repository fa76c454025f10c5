/*
 * Base wrapper: subclasses supply a server packet through getPacket, and sendPacket hands it to
 * one player's handle by calling a on its field b. getPacket is called again on each send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();

    /**
     * Any Player that is not a CraftPlayer fails this cast with a ClassCastException.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }
}
