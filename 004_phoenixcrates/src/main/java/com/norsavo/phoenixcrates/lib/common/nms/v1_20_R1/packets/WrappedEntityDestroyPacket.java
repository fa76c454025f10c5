/*
 * Wraps a destroy packet for one fake entity, built from its id at construction, so sendPacket in
 * WrappedPacket delivers that removal to a player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
		this.packet = new PacketPlayOutEntityDestroy(entity.getId());
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
