/*
 * Wraps a 1.8 teleport packet that moves the fake entity, for viewers, to the position and
 * rotation its NMS entity holds when the wrapper is constructed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutEntityTeleport(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
