/*
 * Wraps a spawn packet whose fields are all read from the fake entity's underlying server entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * Eleven arguments are gathered at construction. Ten are read from the server entity and the
     * ninth is always the literal 0. getPacket then returns this one packet.
     */
    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nmsEntity = entity.getNmsEntity();
        this.packet = new PacketPlayOutSpawnEntity(nmsEntity.an(), nmsEntity.cz(), nmsEntity.dt(),
                nmsEntity.dv(), nmsEntity.dz(), nmsEntity.dG(), nmsEntity.dE(), nmsEntity.am(), 0, nmsEntity.dr(), nmsEntity.ct());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
