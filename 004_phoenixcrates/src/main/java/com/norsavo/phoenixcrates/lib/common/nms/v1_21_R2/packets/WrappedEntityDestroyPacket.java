/*
 * Wraps the server packet that removes a fake entity from clients, keyed by the numeric id that
 * the entity's getId returns.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The packet is built once here, and getPacket returns that same instance on every call.
     */
    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
