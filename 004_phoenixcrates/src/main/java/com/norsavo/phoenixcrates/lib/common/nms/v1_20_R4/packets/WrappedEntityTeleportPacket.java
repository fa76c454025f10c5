/*
 * Wraps a teleport packet built from the entity's underlying server entity when the wrapper is
 * created. Later moves are not in it, and getPacket returns that instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEntityImpl;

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
