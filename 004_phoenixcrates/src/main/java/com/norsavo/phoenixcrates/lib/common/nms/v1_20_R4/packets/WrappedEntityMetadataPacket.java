/*
 * Wraps an entity-metadata packet built once at construction, so later changes to the entity are
 * not in it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean forceAll) {
        // forceAll picks which data watcher list goes into the packet: c() when true, b() when
        // false.
        packet = new PacketPlayOutEntityMetadata(entity.getId(), forceAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
