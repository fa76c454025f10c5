/*
 * Base for the packet wrappers here: subclasses supply an NMS packet through getPacket, and
 * sendPacket writes it to one player through the CraftBukkit player handle, so the Player must be
 * a CraftPlayer.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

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
