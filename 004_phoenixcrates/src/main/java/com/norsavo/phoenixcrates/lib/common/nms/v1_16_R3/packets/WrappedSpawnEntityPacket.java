/*
 * Wraps a spawn packet for a fake non-living entity, built from its current position at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        // The type's network id decides which kind of entity the client creates, apart from the
        // NMS entity's own class.
        this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(),  entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
