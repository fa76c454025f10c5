/*
 * Builds a teleport packet once from the fake entity's server entity, when constructed, and
 * returns that same instance from every getPacket call whenever it is sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
