/*
 * Wraps a metadata packet for a fake entity, keyed by its getId value. The value list comes from
 * the entity's data watcher, and forceUpdate chooses which of the watcher's two calls supplies it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entityImpl, boolean forceUpdate) {
        // When forceUpdate is true the list comes from the watcher's c, otherwise from its b.
        this.packet = new PacketPlayOutEntityMetadata(entityImpl.getId(), forceUpdate ? entityImpl.getDataWatcher().c() : entityImpl.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
