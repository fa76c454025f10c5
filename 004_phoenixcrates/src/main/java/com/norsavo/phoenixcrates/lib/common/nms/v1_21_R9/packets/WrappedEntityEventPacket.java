/*
 * Wraps an entity-status packet built once from the fake entity's underlying server entity and a
 * caller-chosen event byte, and returns that same instance on every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
