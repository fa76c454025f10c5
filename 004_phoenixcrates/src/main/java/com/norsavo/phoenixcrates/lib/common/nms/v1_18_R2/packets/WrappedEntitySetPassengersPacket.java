/*
 * Wraps a PacketPlayOutMount built from a fake vehicle's NMS handle. The packet is created once in
 * the constructor and returned unchanged by each getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl vehicle) {
        // Takes the vehicle, not a passenger, since the packet is built from the vehicle's handle.
        this.packet = new PacketPlayOutMount(vehicle.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
