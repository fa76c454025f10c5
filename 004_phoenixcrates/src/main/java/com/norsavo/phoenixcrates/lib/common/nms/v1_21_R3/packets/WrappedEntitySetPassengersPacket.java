/*
 * Wraps a mount packet built from the fake entity's NMS entity at construction time. It reflects
 * the passenger state held then, not at the moment it is sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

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
