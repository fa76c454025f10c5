/*
 * Wraps a PacketPlayOutEntityStatus that carries an event byte for one fake entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl fakeEntity, byte event) {
        // The packet is built from the underlying server entity rather than its id. The event byte
        // is passed through unchecked, so its meaning is left to the caller.
        this.packet = new PacketPlayOutEntityStatus(fakeEntity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
