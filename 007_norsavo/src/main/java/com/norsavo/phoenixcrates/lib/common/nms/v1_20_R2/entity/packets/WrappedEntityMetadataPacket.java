/*
 * Builds a metadata packet for the fake entity's id from its data watcher values. The packet is
 * made once, so values changed later need a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl fakeEntity, boolean init) {
        // The init flag picks which data watcher view goes into the packet: c() when true and b()
        // when false.
        this.packet = new PacketPlayOutEntityMetadata(
                fakeEntity.getId(),
                init ? fakeEntity.getDataWatcher().c() : fakeEntity.getDataWatcher().b()
        );
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
