/*
 * Wraps a spawn packet whose arguments are read from the fake entity's NMS entity in the
 * constructor, plus one literal argument. The packet is a snapshot, so moving the entity later
 * does not change what this wrapper sends.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nmsEntity = entity.getNmsEntity();
        this.packet = new PacketPlayOutSpawnEntity(nmsEntity.ar(), nmsEntity.cG(), nmsEntity.dB(), nmsEntity.dD(),
                nmsEntity.dH(), nmsEntity.dO(), nmsEntity.dM(),
                nmsEntity.aq(), 0, nmsEntity.dz(),nmsEntity.cA());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
