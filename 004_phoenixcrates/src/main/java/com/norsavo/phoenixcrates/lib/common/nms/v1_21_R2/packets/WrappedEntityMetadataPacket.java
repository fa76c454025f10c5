/*
 * Wraps a metadata packet that carries values from the fake entity's data watcher, keyed by the
 * entity's id.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * When packAll is true the packet gets the watcher's c() result, and otherwise its b() result.
     * The packet is built once, here.
     */
    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), packAll ? entity.getDataWatcher().c() : entity.getDataWatcher().b());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
