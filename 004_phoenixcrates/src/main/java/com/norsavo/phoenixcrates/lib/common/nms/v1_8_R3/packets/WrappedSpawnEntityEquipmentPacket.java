/*
 * Wraps a 1.8 equipment packet showing one item in one slot of a fake entity. The slot numbering
 * matches FakeEquipableEntityImpl, from 0 for the hand to 4 for the helmet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_8_R3.ItemStack;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, int slot, ItemStack itemstack) {
		packet = (Packet<?>) new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
