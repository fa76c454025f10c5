/*
 * Wraps an entity status packet that carries the given event byte for the fake entity. The byte is
 * passed through unchecked, and the packet is built once and reused.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeEntityImpl;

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
