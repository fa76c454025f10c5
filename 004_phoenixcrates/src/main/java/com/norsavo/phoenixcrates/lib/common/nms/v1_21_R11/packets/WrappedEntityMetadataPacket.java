/*
 * Wraps a metadata packet for the fake entity's id. packAll selects the data watcher's c() list,
 * otherwise b(), and the chosen list is read once, when the packet is built.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
