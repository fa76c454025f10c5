/*
 * Wraps a velocity packet for one fake entity, created in the constructor and exposed through the
 * Lombok getter.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

@Getter
public class WrappedEntityVelocityPacket extends WrappedPacket{
    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        // The packet is built from the NMS entity itself, so no velocity is passed separately.
        packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }
}
