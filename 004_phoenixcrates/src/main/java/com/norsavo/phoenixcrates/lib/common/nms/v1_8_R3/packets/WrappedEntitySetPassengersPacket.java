/*
 * Wraps a 1.8 attach packet that mounts the fake entity on its current NMS vehicle. The leading 0
 * selects riding rather than leashing, and a null vehicle detaches the entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutAttachEntity;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutAttachEntity(0, entity.getNmsEntity(), entity.getNmsEntity().vehicle);
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
