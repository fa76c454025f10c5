/*
 * Wraps a mount packet built from the fake entity's server entity, which tells clients what rides
 * it. It is built once and reused for each player it is sent to.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity){
        this.packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
