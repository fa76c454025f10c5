/*
 * Builds a PacketPlayOutEntityMetadata from the fake entity's id and its data watcher, once, in
 * the constructor. Every send through WrappedPacket reuses that packet object.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean all) {
        // Id and watcher are both fetched from the entity at construction.
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), true);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
