/*
 * Wraps an entity status packet that carries a single event byte for one fake entity. The byte is
 * passed through as given, and the packet is built once and resent as it is.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event){
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
