/*
 * Wraps an NMS teleport packet built from the fake entity's NMS entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * Built once at construction from the entity's state at that moment and then reused, so a
     * moved entity needs a new wrapper.
     */
    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
