/*
 * Wraps a PacketPlayOutEntityStatus built from the NMS entity and the caller-supplied event byte.
 * It is created once, and getPacket hands back that same instance each call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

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
