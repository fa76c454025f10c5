/*
 * Wraps a spawn packet whose fields are read from the fake entity's NMS entity by getter calls in
 * the constructor. The ninth argument is the one exception and is fixed at 0. The packet is built
 * once and reused.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        final Entity nms = entity.getNmsEntity();
        this.packet = new PacketPlayOutSpawnEntity(nms.ao(), nms.cG(), nms.dA(), nms.dC(), nms.dG(), nms.dN(), nms.dL(), nms.an(), 0, nms.dy(), nms.cA());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
