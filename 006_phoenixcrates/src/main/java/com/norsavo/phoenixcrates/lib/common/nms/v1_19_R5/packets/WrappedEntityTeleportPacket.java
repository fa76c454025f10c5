/*
 * Wraps a teleport packet for one fake entity, created in the constructor and exposed through the
 * Lombok getter.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;

@Getter
public class WrappedEntityTeleportPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        // Built from the NMS entity rather than from supplied coordinates, so the entity should be
        // moved before this wrapper is created.
        packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }
}
