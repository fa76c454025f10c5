/*
 * Base type for the v1_18_R2 packet wrappers: subclasses supply getPacket, and sendPacket delivers
 * its result to one player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * Casts to CraftPlayer, so any Player that is not a CraftPlayer throws ClassCastException;
     * getPacket is called anew on each send.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }

}
