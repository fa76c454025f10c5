/*
 * Builds a metadata packet for the fake entity's getId() once, at construction, and returns it
 * from every getPacket() call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        // packAll chooses which data watcher list goes into the packet: c() when true, b() when
        // false.
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
