/*
 * Builds a destroy packet carrying only the fake entity's id, once, in the constructor. getPacket
 * hands back that same object on every call, so one wrapper can be sent to many players through
 * sendPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket{
    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
