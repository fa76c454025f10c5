/*
 * Base for the packet wrappers: each subclass supplies a prebuilt NMS packet through getPacket,
 * and sendPacket delivers it to one player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * The cast assumes a CraftBukkit player, and the same packet object is handed over on each
     * call, so one wrapper can be sent to many players.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().b.a(getPacket());
    }
}
