/*
 * Wraps a spawn packet whose fields are all read from the fake entity's server-side entity when
 * the wrapper is constructed. The only exception is one literal zero.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nms = entity.getNmsEntity();
        // The arguments are read here, in constructor order, so any state changed on the entity
        // after this wrapper exists is not in the packet; build a new wrapper to pick it up.
        packet = new PacketPlayOutSpawnEntity(
                nms.an(),
                nms.cz(),
                nms.dt(),
                nms.dv(),
                nms.dz(),
                nms.dG(),
                nms.dE(),
                nms.am(),
                0,
                nms.dr(),
                nms.ct()
        );
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
