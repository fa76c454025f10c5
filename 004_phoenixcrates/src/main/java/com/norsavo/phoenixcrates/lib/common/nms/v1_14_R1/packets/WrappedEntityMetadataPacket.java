/*
 * Wraps a metadata packet for a fake entity, built once from its id and data watcher; packAll is
 * handed to the server packet unchanged and controls which watched entries it carries.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), packAll);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
