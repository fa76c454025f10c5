/*
 * Common base for the 1.8 packet wrappers. Subclasses supply the NMS packet, and sendPacket writes
 * it to one player's connection.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

	public abstract Packet<?> getPacket();

	/**
	 * The cast needs a CraftBukkit player; any other Player implementation throws
	 * ClassCastException.
	 */
	@Override
	public void sendPacket(Player player) {
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(getPacket());
	}

}
