/*
 * Wraps a spawn packet created from the fake entity's NMS entity at construction;
 * FakeEntityImpl.prepareSpawnPacket returns one so players can be shown the entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
		this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
