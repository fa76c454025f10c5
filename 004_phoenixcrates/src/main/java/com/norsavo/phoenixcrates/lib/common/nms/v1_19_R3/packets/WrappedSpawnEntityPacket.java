/*
 * Wraps a PacketPlayOutSpawnEntity built from the NMS entity. The type id comes from the fake
 * entity's getType().getNetworkId() rather than from the NMS entity itself.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
