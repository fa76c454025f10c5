/*
 * Wraps the server spawn packet for one fake entity, built once from its server-side entity. It
 * carries the state that entity held at construction, not at send time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
