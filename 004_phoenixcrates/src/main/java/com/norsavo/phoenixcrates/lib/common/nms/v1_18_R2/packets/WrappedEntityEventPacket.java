/*
 * Wraps a PacketPlayOutEntityStatus built from a fake entity's NMS handle and a caller-chosen
 * byte. getPacket returns that one instance for every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte id) {
        // The byte goes to the packet unchanged, with no range or value check here.
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), id);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
