/*
 * Wraps a mount packet describing the passengers of one fake entity, built once at construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

@Getter
public class WrappedEntitySetPassengersPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        // Takes the NMS entity itself rather than its id, since the packet builds its contents
        // from the entity.
        packet = new PacketPlayOutMount(entity.getNmsEntity());
    }
}
