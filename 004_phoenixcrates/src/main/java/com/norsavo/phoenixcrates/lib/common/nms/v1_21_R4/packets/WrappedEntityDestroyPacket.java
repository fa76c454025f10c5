/*
 * Wraps a destroy packet for one fake entity, created once in the constructor so every getPacket
 * call returns that same packet instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        // The id is an int read once here, so a later change to the entity leaves this packet as
        // it was built.
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
