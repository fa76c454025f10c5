/*
 * Wraps the server mount packet for one fake entity, built once from its server-side entity. The
 * packet reflects what that entity held at construction, not at send time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
