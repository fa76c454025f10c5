/*
 * Wraps a velocity packet built from the fake entity's underlying server entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The packet is built here from the server entity, and getPacket hands back this one instance.
     */
    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
