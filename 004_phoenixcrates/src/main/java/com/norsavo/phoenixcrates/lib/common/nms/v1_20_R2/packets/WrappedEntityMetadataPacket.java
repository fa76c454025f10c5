/*
 * Wraps a metadata packet addressed by the fake entity's id. The packAll flag chooses which of two
 * data watcher calls supplies the values, so callers choose between the two value sets without
 * touching the watcher themselves.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
