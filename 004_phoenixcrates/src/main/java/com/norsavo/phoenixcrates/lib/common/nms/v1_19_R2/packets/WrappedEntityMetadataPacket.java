/*
 * Builds an entity-metadata packet once from the fake entity's id and data watcher, passing
 * packAll straight through, and returns that same instance from every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity.FakeEntityImpl;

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
