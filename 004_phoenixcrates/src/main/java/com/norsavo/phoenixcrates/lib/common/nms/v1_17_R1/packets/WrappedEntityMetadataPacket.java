/*
 * Builds an entity-metadata packet from a fake entity's id and data watcher, passing packAll
 * straight through as the constructor's third argument. The packet is made once and reused by
 * every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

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
