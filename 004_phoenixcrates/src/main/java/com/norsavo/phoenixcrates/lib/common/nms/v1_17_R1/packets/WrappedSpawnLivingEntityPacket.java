/*
 * Builds a living-entity spawn packet from a fake living entity's NMS entity alone, with no
 * separate type id. The packet is created once, in the constructor, and getPacket returns that
 * same packet each time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeLivingEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
