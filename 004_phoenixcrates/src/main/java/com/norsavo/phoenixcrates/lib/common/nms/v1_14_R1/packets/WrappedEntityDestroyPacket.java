/*
 * Wraps a server packet that removes one fake entity from a client's view by its id; it is built
 * once in the constructor, and every getPacket call returns that instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
