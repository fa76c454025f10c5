/*
 * Wraps an entity-status packet that carries a single event byte for one fake entity, built at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

@Getter
public class WrappedEntityEventPacket extends WrappedPacket{
    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        // The event byte is passed through as given; the client protocol defines what each value
        // triggers.
        packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }
}
