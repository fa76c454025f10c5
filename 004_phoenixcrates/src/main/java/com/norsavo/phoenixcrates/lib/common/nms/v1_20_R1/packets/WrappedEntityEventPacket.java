/*
 * Wraps an entity status packet carrying a caller-chosen event byte for a fake entity; the packet
 * is built once in the constructor and returned unchanged by getPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
		this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
