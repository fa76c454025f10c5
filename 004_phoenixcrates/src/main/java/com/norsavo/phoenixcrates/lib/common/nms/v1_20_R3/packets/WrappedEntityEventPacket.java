/*
 * Wraps an entity-status packet that carries a caller-chosen event byte for one fake entity. It is
 * built once in the constructor and returned by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity.FakeEntityImpl;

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
