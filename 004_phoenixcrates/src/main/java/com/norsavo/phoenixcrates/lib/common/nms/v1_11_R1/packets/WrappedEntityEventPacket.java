/*
 * Wraps an entity status packet carrying a one-byte event code for a fake entity's NMS entity. The
 * packet is built once in the constructor and returned unchanged by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityStatus;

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
