/*
 * Base for packet wrappers: a subclass supplies a server packet through getPacket, and sendPacket
 * hands it to the player's server handle, calling getPacket again on each send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();

    /**
     * Throws ClassCastException for any Player that is not a CraftPlayer.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().c.a(getPacket());
    }
}
