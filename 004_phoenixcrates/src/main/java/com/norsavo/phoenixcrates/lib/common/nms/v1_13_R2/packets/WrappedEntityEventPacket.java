/*
 * Builds a 1.13 entity-status packet from the fake entity's NMS entity and the given event byte
 * when constructed; getPacket returns that single instance each time it is sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte eventByte) {
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), eventByte);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
