/*
 * Builds, once in the constructor, a packet that tells clients to remove the fake entity by its
 * id. Each getPacket call returns that same packet, so it can be sent to many players.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl fakeEntity) {
        this.packet = new PacketPlayOutEntityDestroy(fakeEntity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
