/*
 * Wraps a metadata packet for a fake entity, keyed by its id, whose data list is read from the
 * entity's DataWatcher when constructed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {
	
	private final Packet<?> packet;
	
	public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
		// packAll picks c() over b() on the DataWatcher; FakeEntityImpl.prepareMetadataPacket
		// passes true.
		this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
	}
	
	@Override
	public Packet<?> getPacket() { return packet; }
}
