/*
 * Builds a mount packet from the fake entity's underlying server entity at construction, so it
 * carries the passengers present then, and getPacket returns that stored packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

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
