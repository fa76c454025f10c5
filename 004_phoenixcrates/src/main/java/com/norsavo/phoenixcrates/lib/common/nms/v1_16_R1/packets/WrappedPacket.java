/*
 * Base for the packet wrappers. A subclass supplies one server packet, and sendPacket writes it to
 * a player's connection. The player must be a CraftPlayer, or the cast throws.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_16_R1.Packet;

import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
