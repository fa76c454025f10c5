/*
 * Wraps an entity-destroy packet for the entity passed in. It is built once in the constructor,
 * and getPacket hands back that same instance each time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEntityImpl;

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
