/*
 * Wraps a 1.8 living-entity spawn packet built from the NMS entity's current state. Sending it
 * makes a fake mob or armor stand appear to the receiving player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
		packet = (Packet<?>) new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
