/*
 * Wraps a PacketPlayOutEntityMetadata built from the entity's id and data watcher. The packAll
 * argument is passed through unchanged, and the packet is built once and reused by getPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity.FakeEntityImpl;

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
