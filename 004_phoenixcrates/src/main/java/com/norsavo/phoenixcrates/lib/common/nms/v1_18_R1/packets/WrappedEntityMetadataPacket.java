/*
 * Wraps a metadata packet for the fake entity's data watcher. packAll goes straight to the NMS
 * constructor, which uses it to choose which entries to include, and the packet is built once and
 * reused.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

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
