/*
 * Wraps an entity-status packet that carries a caller-chosen event byte for one fake entity. The
 * packet is created in the constructor, and the same instance is returned each time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte eventId) {
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), eventId);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
