/*
 * Wraps a metadata packet built from a fake entity's id and its data watcher. The packAll flag
 * goes straight to the NMS constructor, which picks between sending all watched values and only
 * changed ones.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityMetadata;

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
