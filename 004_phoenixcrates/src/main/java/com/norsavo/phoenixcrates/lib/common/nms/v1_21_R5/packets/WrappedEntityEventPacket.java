/*
 * Wraps an entity-status packet that carries a caller-chosen event byte for a fake entity; the
 * packet is made once in the constructor from the NMS entity and that byte, and the same instance
 * is returned on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

@SuppressWarnings("rawtypes")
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
