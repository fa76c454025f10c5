/*
 * Wraps the server packet that removes one fake entity from a client. The packet is keyed by the
 * entity's id and built once, when the wrapper is constructed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    /**
     * Returns the same packet instance on every call.
     */
    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
