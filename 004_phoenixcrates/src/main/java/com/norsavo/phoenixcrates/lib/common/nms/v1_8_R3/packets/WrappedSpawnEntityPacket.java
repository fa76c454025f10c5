/*
 * Wraps a 1.8 spawn packet for non-living fake entities. The fake type's network id is passed as
 * the object type, so the client knows what kind of object to show.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket  {

	private final Packet<?> packet;
	
	public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
