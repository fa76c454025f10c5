/*
 * Wraps a destroy-entity packet for one fake entity, built once at construction and exposed
 * through the Lombok getter.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

@Getter
public class WrappedEntityDestroyPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        // Only the numeric id is taken from the entity to build the packet.
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }
}
