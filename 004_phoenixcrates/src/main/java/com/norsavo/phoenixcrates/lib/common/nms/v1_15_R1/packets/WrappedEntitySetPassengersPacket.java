/*
 * Wraps a mount packet for the passengers of one fake entity. It is built once from the NMS entity
 * in the constructor and the same instance is reused on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
