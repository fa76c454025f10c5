/*
 * Wraps a spawn packet built from eleven arguments. Ten of them are read from the NMS object once,
 * at construction, and the ninth is a fixed 0. getPacket returns that same packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nms = entity.getNmsEntity();
        this.packet = new PacketPlayOutSpawnEntity(
                nms.aA(), nms.cY(), nms.dP(), nms.dR(), nms.dV(), nms.ee(),
                nms.ec(), nms.ay(), 0, nms.dN(), nms.cS());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
