/*
 * Wraps a PacketPlayOutSpawnEntity whose fields are read one by one from a fake entity's server
 * entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl fakeEntity) {
        Entity entity = fakeEntity.getNmsEntity();
        // Each argument is read from the entity in the order the packet constructor expects. The
        // literal 0 in the ninth position is passed as it stands.
        this.packet = new PacketPlayOutSpawnEntity(entity.ar(), entity.cK(), entity.dC(), entity.dE(), entity.dI(), entity.dR(), entity.dP(), entity.ap(), 0, entity.dA(), entity.cE());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
