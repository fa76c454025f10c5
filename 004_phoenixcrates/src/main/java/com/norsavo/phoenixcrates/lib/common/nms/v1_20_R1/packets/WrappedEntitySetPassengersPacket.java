/*
 * Wraps a mount packet created from the fake entity's NMS entity at construction;
 * FakeEntityImpl.prepareSetPassengersPacket makes one so a change made through setPassenger can
 * reach players.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
		this.packet = new PacketPlayOutMount(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
