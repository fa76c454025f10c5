/*
 * Wraps a server entity-metadata packet for one fake entity, filled at construction from the
 * entity's DataWatcher. Later changes to the entity need a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * When packAll is true the packet takes the watcher's c() values, and when it is false it
     * takes the b() values.
     */
    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
