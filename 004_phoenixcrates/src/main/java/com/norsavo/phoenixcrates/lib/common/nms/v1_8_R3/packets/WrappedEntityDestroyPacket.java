/*
 * Wraps a 1.8 destroy packet built from the fake entity's id when the wrapper is constructed.
 * Sending it removes that entity from the receiving player's view.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutEntityDestroy(entity.getId());
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
