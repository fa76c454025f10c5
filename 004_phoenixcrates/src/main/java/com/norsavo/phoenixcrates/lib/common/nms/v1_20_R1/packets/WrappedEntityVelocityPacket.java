/*
 * Wraps a velocity packet created from the fake entity's NMS entity when constructed;
 * prepareVelocityPacket makes one so a value passed to setVelocity can be sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
		this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
