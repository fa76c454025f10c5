/*
 * Wraps an equipment packet for an equipable fake entity, pairing each slot with its item stack;
 * the packet is built in the constructor from the caller's list.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
		// af() is the same call getId uses in FakeEntityImpl, so the packet targets that entity
		// id.
		this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().af(), items);
	}
	
	@Override
	public Packet<?> getPacket() { return packet; } 
}
