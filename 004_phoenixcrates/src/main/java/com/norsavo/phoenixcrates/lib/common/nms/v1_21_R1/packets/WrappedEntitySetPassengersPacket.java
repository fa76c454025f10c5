/*
 * Wraps a mount packet built once from the fake entity's server-side entity when the wrapper is
 * constructed. getPacket returns that same instance on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEntityImpl;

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
