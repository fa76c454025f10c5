/*
 * Builds a 1.13 entity-metadata packet when constructed, from the fake entity's id, its
 * DataWatcher and the packAll flag passed in; getPacket returns that one packet on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), packAll);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
