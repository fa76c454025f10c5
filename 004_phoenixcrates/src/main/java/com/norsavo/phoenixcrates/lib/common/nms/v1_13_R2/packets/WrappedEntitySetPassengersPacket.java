/*
 * Builds a 1.13 mount packet from the fake entity's NMS entity when constructed, to carry its
 * passenger list; getPacket hands back that same instance for every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
