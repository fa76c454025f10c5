/*
 * Builds a mount packet from the fake entity's NMS entity once, at construction. getPacket returns
 * that same instance every time, ready to be sent to any number of players through
 * WrappedPacket.sendPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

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
