/*
 * Wraps the generic spawn packet for a fake entity. The type's network id is passed as the
 * packet's int argument, and the packet is built once.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity){
        this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
