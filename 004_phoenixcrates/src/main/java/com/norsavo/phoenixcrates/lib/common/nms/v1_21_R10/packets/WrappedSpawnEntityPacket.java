/*
 * Wraps a spawn packet whose fields are read from the fake entity's NMS entity. It is built once
 * in the constructor, so the packet reflects the entity as it was when this wrapper was created.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nmsEntity = entity.getNmsEntity();
        // Every argument except the literal 0 in the ninth position comes from a call on nmsEntity
        // made here, before the constructor returns.
        this.packet = new PacketPlayOutSpawnEntity(
                nmsEntity.az(), nmsEntity.cT(),
                nmsEntity.dK(), nmsEntity.dM(), nmsEntity.dQ(),
                nmsEntity.dZ(), nmsEntity.dX(),
                nmsEntity.ax(), 0, nmsEntity.dI(),
                nmsEntity.cN()
        );
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
