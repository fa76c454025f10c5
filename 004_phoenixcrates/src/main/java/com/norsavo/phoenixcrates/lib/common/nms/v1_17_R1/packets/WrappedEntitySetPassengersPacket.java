/*
 * Builds a mount packet from a fake entity's NMS entity, the packet that carries its passengers to
 * clients. It is created once, in the constructor, and every getPacket call returns that packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeEntityImpl;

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
