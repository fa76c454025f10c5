/*
 * Wraps an entity-metadata packet built from a fake entity's id and data watcher; packAll is
 * passed straight through to the packet, which is created once and reused on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), packAll);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
