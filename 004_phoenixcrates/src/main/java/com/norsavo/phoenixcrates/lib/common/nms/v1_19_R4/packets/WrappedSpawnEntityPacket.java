/*
 * Wraps a spawn packet built from the fake entity's server entity and the network id of its
 * FakeEntityType. It is created once in the constructor and returned unchanged by every getPacket
 * call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl fakeEntity) {
        this.packet = new PacketPlayOutSpawnEntity(fakeEntity.getNmsEntity(), fakeEntity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
