/*
 * Builds a spawn-entity packet once, filling its constructor from a series of accessors on the
 * fake entity's underlying server entity, and getPacket returns that stored packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nms = entity.getNmsEntity();
        // Every argument except the literal 0 is read from the server entity at this moment, so
        // the packet shows the entity's state when the wrapper is built.
        packet = new PacketPlayOutSpawnEntity(nms.az(), nms.cT(), nms.dK(), nms.dM(), nms.dQ(), nms.dZ(), nms.dX(), nms.ax(), 0, nms.dI(), nms.cN());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
