/*
 * Wraps a PacketPlayOutEntityDestroy built once in the constructor from a one-element array
 * holding the entity's id. getPacket returns that same instance on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(new int[]{entity.getId()});
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
