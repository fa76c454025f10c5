/*
 * Wraps an entity status packet that carries one event byte for a fake entity. It is built once
 * from the NMS entity in the constructor, so every send repeats the same event.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
