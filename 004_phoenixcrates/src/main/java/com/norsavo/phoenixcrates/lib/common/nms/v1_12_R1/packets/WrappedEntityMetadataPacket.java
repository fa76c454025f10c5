/*
 * Builds a metadata packet from the fake's id and data watcher, passing packAll straight through
 * to PacketPlayOutEntityMetadata. It is constructed once, then reused for each player it is sent
 * to.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;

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
