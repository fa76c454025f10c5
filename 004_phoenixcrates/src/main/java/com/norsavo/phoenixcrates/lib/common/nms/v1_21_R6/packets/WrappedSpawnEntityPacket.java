/*
 * Builds a spawn packet for the fake entity once, at construction, from values read off its NMS
 * entity, and returns that packet from every getPacket() call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        Entity nms = entity.getNmsEntity();
        // All values are read here, so later changes to the entity do not show in this packet; the
        // ninth argument is a literal 0 rather than a value taken from the entity.
        this.packet = new PacketPlayOutSpawnEntity(nms.ar(), nms.cK(), nms.dC(), nms.dE(), nms.dI(), nms.dR(), nms.dP(), nms.ap(), 0, nms.dA(), nms.cE());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
