/*
 * Wraps an entity status packet built from the fake entity's server-side entity and a
 * caller-chosen event byte. The packet is fixed at construction, and getPacket returns that same
 * instance every time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEntityImpl;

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
