/*
 * Builds an entity-destroy packet from a fake entity's id once, in the constructor, and returns
 * that same packet from every getPacket call for the inherited sendPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
