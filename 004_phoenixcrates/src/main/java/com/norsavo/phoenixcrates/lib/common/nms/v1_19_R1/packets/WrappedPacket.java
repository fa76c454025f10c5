/*
 * Base for the packet wrappers: each subclass supplies one NMS packet through getPacket, and
 * sendPacket delivers it to a player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * Casts to CraftPlayer, so only CraftBukkit players are accepted, then passes getPacket() to
     * a() on the handle's b field.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(this.getPacket());
    }
}
