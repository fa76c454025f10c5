/*
 * Wraps a mount packet for a fake entity, created once from the underlying server entity in the
 * constructor and returned by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        // Change the entity's passengers before constructing this wrapper, since the constructor
        // is the only place the packet is made.
        this.packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
