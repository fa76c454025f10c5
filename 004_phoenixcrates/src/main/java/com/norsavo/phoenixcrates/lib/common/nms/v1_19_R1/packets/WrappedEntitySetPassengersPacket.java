/*
 * Wraps an NMS PacketPlayOutMount built from the fake entity's NMS entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The packet is built once here, and getPacket hands back that same instance on each send.
     */
    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
