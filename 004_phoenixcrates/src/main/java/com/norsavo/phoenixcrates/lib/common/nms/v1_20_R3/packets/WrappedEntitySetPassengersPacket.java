/*
 * Wraps a mount packet built from the server-side entity whose list r setPassenger replaces. It is
 * created once in the constructor and returned by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity.FakeEntityImpl;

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
