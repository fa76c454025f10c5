/*
 * Wraps a teleport packet built once from the entity's server-side object. prepareTeleportPacket
 * pairs it with a head-rotation packet inside a bundle.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
