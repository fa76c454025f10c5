/*
 * Wraps a metadata packet for one fake entity, built once from its data watcher. packAll picks the
 * source, c() when true and b() when false; FakeEntityImpl always passes true.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet =  new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
