/*
 * Builds a destroy packet from the fake entity's id once, in the constructor. Each getPacket call
 * hands back that same packet instance, so one wrapper can be sent to many players.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
