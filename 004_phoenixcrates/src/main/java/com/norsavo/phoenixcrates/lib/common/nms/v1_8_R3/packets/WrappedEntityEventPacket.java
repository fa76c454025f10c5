/*
 * Wraps a 1.8 entity-status packet that tells viewers the fake entity played the given event. The
 * event byte is passed through unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
		packet = (Packet<?>) new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
