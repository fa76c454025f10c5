/*
 * Base for these packet wrappers: a subclass supplies the server packet through getPacket, and
 * sendPacket writes it to one player's connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_16_R2.Packet;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();
    /**
     * The player must be a CraftPlayer, because the cast reaches its server handle; any other
     * Player type throws ClassCastException.
     */
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
    }
}
