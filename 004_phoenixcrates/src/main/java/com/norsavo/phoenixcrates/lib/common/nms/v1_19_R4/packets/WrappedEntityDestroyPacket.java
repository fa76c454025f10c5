/*
 * Wraps a destroy packet for one fake entity, keyed by the id from getId. The packet is built once
 * in the constructor, and every getPacket call returns that same instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl fakeEntity) {
        // Only the numeric id is read here, so the wrapper keeps no reference to the entity after
        // construction.
        this.packet = new PacketPlayOutEntityDestroy(fakeEntity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
