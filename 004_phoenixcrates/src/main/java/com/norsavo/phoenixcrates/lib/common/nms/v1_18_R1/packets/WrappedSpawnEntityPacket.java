/*
 * Wraps a generic spawn packet for the fake entity, pairing its NMS object with the network id
 * from its FakeEntityType. The packet is built once at construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeEntityImpl;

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
