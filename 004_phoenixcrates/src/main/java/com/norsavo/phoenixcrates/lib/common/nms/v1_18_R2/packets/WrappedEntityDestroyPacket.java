/*
 * Builds one PacketPlayOutEntityDestroy from the fake entity's id in the constructor. getPacket
 * hands that same instance to WrappedPacket.sendPacket on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        // The id is read once, at construction.
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
