/*
 * Wraps a spawn packet whose arguments are all read from the underlying server entity at
 * construction, except one argument fixed at the literal 0.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nms = entity.getNmsEntity();
        // Arguments are positional, so their order must match the packet constructor's parameter
        // order; swapping two values of the same type would still compile but send wrong fields.
        this.packet = new PacketPlayOutSpawnEntity(nms.ar(), nms.cG(), nms.dA(), nms.dC(), nms.dG(), nms.dN(),
                nms.dL(), nms.aq(), 0, nms.dy(), nms.cA());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
