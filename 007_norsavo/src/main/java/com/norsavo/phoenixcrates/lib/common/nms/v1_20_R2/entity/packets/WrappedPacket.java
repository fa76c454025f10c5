/*
 * Base for the packet wrappers: each subclass supplies a prebuilt server packet. sendPacket passes
 * it to the player's connection through the CraftPlayer handle, so the player must be a
 * CraftPlayer or the cast throws.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets.FakePacket;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {
    public abstract Packet<?> getPacket();

    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().c.a(getPacket());
    }
}
