/*
 * Wraps a mount packet built from the fake entity's underlying server entity, which tells clients
 * the passengers it carries.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The packet is created once in the constructor and returned unchanged by getPacket.
     */
    public WrappedEntitySetPassengersPacket(FakeEntityImpl fakeEntityImpl) {
        this.packet = new PacketPlayOutMount(fakeEntityImpl.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
