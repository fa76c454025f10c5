/*
 * Wraps a 1.8 metadata packet built from the entity's data watcher. With packAll true it sends
 * every watched value; with false it sends only the values marked as changed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

	private final Packet<?> packet;
	
	public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
		packet = (Packet<?>) new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), packAll);
	}
	
	@Override
	public Packet<?> getPacket() {
		return packet;
	}

}
