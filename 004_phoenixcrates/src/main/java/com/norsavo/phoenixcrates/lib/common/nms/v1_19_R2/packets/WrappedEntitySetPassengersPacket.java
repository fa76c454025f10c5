/*
 * Builds a mount packet once from the fake entity's server entity, when constructed, and returns
 * that same instance from every getPacket call whenever it is sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity.FakeEntityImpl;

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
