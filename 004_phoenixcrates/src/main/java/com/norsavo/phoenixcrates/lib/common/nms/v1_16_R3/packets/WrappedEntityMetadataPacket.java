/*
 * Wraps a metadata packet holding the fake entity's data-watcher values, built once at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean sendAllData) {
        // With sendAllData true every watched value is included; with false only values marked
        // dirty are sent.
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), sendAllData);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
