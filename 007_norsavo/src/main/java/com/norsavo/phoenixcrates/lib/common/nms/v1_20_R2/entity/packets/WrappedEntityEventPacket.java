/*
 * Builds an entity status packet from the fake entity's server entity and the given status byte.
 * It is made once in the constructor, and every send reuses it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl fakeEntity, byte status) {
        this.packet = new PacketPlayOutEntityStatus(fakeEntity.getNmsEntity(), status);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
