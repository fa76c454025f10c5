/*
 * Wraps an entity metadata packet for a fake entity, built once at construction from the entity id
 * and a value taken from its data watcher.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        // packAll true takes the value from the data watcher's c(), false from b(); both calls
        // happen now, in the constructor, and never again.
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
