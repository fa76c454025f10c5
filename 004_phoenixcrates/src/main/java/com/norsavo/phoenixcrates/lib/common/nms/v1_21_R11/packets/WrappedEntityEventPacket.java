/*
 * Wraps an entity status packet for the fake entity's NMS object, passing the event byte through
 * unchanged. The packet is built once at construction and returned as is by getPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
