/*
 * Builds a PacketPlayOutMount from the fake's NMS entity, describing its passengers at
 * construction time. Every send reuses this single packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {
    
    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
