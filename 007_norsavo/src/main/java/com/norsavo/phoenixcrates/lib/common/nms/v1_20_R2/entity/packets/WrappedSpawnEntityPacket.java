/*
 * Builds a spawn packet from the fake entity's server entity, taking its state when constructed.
 * Each getPacket returns that same packet, so it can be sent to several players.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl fakeEntity) {
        this.packet = new PacketPlayOutSpawnEntity(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
