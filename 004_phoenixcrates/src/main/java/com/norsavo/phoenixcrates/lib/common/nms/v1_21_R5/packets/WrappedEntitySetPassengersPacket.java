/*
 * Wraps a mount packet for a fake entity's passengers, built from its NMS entity when the wrapper
 * is constructed; getPacket returns that same instance each time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEntityImpl;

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
