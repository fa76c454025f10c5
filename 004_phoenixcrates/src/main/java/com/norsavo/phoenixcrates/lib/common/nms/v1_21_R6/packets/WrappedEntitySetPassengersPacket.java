/*
 * Wraps a mount packet built once in the constructor from the fake entity's NMS entity;
 * getPacket() returns that same instance on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEntityImpl;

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
