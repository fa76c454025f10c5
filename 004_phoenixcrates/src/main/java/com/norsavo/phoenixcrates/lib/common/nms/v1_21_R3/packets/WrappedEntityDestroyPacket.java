/*
 * Wraps a destroy packet for one fake entity, built once from the entity's id in the constructor
 * and returned unchanged on every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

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
