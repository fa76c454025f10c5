/*
 * Wraps the spawn packet for a fake living entity, built once from its current state.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        // Position, rotation, head yaw and type are all read from the NMS entity at this point.
        this.packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
