/*
 * Wraps a destroy packet for one fake entity, built once in the constructor from the entity's
 * numeric id and returned unchanged by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
