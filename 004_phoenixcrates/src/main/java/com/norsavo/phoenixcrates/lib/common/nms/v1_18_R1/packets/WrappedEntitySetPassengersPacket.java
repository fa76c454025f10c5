/*
 * Wraps a mount packet built from the fake entity's NMS object at construction, so passengers
 * added later need a new wrapper before clients see them.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeEntityImpl;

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
