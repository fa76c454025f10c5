/*
 * Wraps a v1_9_R2 spawn packet that shows a non-living fake entity to clients.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        // The object type id sent to clients comes from the entity's type through getNetworkId.
        this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
