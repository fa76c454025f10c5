/*
 * Wraps a server entity-status packet that carries one event byte for one fake entity. It is
 * created once, from the entity and the byte given.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The event byte goes into the packet exactly as passed.
     */
    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
