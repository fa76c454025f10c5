/*
 * Wraps a single NMS entity-destroy packet that carries the fake entity's id.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The id is read once here, and getPacket returns this same packet on every send.
     */
    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
