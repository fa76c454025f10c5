/*
 * Wraps a 1.8 velocity packet carrying the NMS entity's motion at construction time. A new wrapper
 * is needed after the motion changes.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutEntityVelocity(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
